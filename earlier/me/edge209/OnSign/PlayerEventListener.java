/*
 * Keeps a player's stored signs in step with their presence on the server. On a permitted login it
 * loads that player's sign records by lower-cased name and refreshes each one as ONLINE, and on
 * quit it does the same as OFFLINE. Both handlers work through the plugin reference saved by the
 * constructor.
 */
package me.edge209.OnSign;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerEventListener implements Listener {
	
	/**
	 * Static, so every listener instance shares one plugin reference; each construction overwrites
	 * it, and the handlers need it set before any event arrives.
	 */
	private static OnSign _plugin;
	
    public PlayerEventListener(OnSign plugin) {
        _plugin = plugin;
     }	

    @EventHandler
    public void onPlayerEvent(PlayerLoginEvent event) {
    		
        Player player = event.getPlayer();
		if(player == null) {
			return;
		}
			
		PlayerLoginEvent.Result loginResult = event.getResult();

		// Logins with any other result leave the signs as they were.
		if (loginResult == PlayerLoginEvent.Result.ALLOWED)
		{
			// The name is lower-cased before lookup, so stored records are keyed
			// case-insensitively; a null result means the player owns no signs.
			OnSignData[] signData = _plugin.get_dataio().loadOnSignDataMySQL(player.getName().toLowerCase());
		
			if (signData != null){
				for(int i=0; i<signData.length; i++) {
					LogFile.write(0, "Updating Sign # " + i + " for " + player.getName());
					_plugin.get_onsignhandler().updateSign(signData[i], OnSignHandler.Status.ONLINE);
				}

			} else {
				LogFile.write(0, " [ONSIGN] " + player.getName() + " has no sign data.");
			}
		}
	}
	
    @EventHandler
    public void onPlayerEvent(PlayerQuitEvent event) {
    		
        Player player = event.getPlayer();
		if(player == null) {
			// No sign update is attempted here, so the player's signs keep their previous status.
			LogFile.write(3, "{onPlayerEvent (Quit)} 'player' was null."); 
		} else {
			OnSignData[] signData = _plugin.get_dataio().loadOnSignDataMySQL(player.getName().toLowerCase());
		
			if (signData != null){
				for(int i=0; i<signData.length; i++) {
					_plugin.get_onsignhandler().updateSign(signData[i], OnSignHandler.Status.OFFLINE);
				}
			} else {
				LogFile.write(0, " [ONSIGN] " + player.getName() + " has no sign data.");
			}
		}
	}

    @EventHandler
    public void onPlayerEvent(PlayerMoveEvent event) {
    }

    @EventHandler
    public void onPlayerEvent(PlayerInteractEvent event) {
    }
}
