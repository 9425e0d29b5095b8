/*
 * Listens for player join, quit and click events to keep players' signs in step with their online
 * status and to run shop purchases. On join, a task delayed by 120 ticks and run off the main
 * thread loads the player's sign records by name, fills in a missing UUID both in memory and in
 * the MySQL table, and marks each sign online. On quit, a main-thread task delayed by 20 ticks
 * marks them offline. Clicking a sign block finds its record by location and, for records whose
 * name starts with "Shop:", runs a shop reward under a per-player cooldown kept in purchaseMap.
 */
package me.edge209.OnSign;

import java.util.Calendar;
import java.util.HashMap;

import me.edge209.OnTime.Rewards.Rewards;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerEventListener implements Listener {
	/**
	 * Static, so each new listener replaces the plugin reference that all instances share.
	 */
	private static OnSign _plugin;
	
	// Constructor.
	public PlayerEventListener(OnSign plugin) {
		_plugin = plugin;
	}
	 
	/**
	 * Keys are lower-cased player names and values are the millisecond time of the last successful
	 * purchase; failed attempts are never stored.
	 */
	public HashMap<String,Long> purchaseMap = new HashMap<String,Long>();
	
	HashMap<String,Long> getPurchaseMap() { return purchaseMap; }


	@EventHandler
    public void onPlayerEvent(PlayerJoinEvent event) {
		final Player player = event.getPlayer();
		if (player == null) return;
        
		try {
			// 120 ticks is about six seconds at the server's normal 20 ticks per second.
			_plugin.getServer().getScheduler().runTaskLaterAsynchronously(_plugin, new loginPlayerFunc(player), 120L);
		}
		// Fall back to the older scheduler call if the newer one is not available
		catch (NoSuchMethodError e) {
			_plugin.getServer().getScheduler().scheduleAsyncDelayedTask(_plugin, new loginPlayerFunc(player), 120L);
		}	
		
        return;
	}
	
	// This function runs asyncronously to load the player.
	public class loginPlayerFunc implements Runnable {
		private Player player;
		public loginPlayerFunc(Player _player) {
			player = _player;

		}
		@Override
		public void run() {
			_loginPlayer(player);
			return;
		}
		
	}
	
	private void _loginPlayer (Player player) {

		if (player == null) return;
		       
       	OnSignData[] signData = _plugin.get_dataio().loadOnSignDataMySQL(player.getName());
    	if (signData != null) {
    		for (int i=0;i<signData.length;i++) {
    			
    	        // Only records without a UUID trigger the database write, which updateMySQLField
    	        // matches by player name.
    	        if (signData[i].uuid == null) {
    	        	signData[i].uuid = player.getUniqueId();
    	            _plugin.get_dataio().updateMySQLField(OnSign.MySQL_table,"uuid",player.getUniqueId().toString(),player.getName());
    	            LogFile.write(0,"Updated MySQL UUID field for " + player.getName());
    	        }
            		
    			LogFile.write(0,"Updating Sign # " + i + " for " + player.getName());
    			_plugin.get_onsignhandler().updateSign(signData[i],OnSignHandler.Status.ONLINE);
    		}
    	} else {
    		LogFile.write(0, " " + player.getName() + " has no sign data.");
    	}

	}

     
     @EventHandler
     public void onPlayerEvent(PlayerQuitEvent event) {
    	 final Player player = event.getPlayer();

    	 if (player == null) {
    		 LogFile.write(3, "{onPlayerEvent (Quit)} 'player' was null.");
    		 return;
    	 }
    	 // wait 1 sec (20 ticks) before marking the player's signs offline
    	 Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(_plugin, new Runnable() {
    		 @Override
    		 public void run() {
    			 updateOnQuit(player);
    		 }
    	 }, 20L);
    	 return;
     }
    
     public void updateOnQuit(Player player) {
       	// Runs on the main thread because the quit task is scheduled as a synchronous one, unlike
       	// the login path.
       	OnSignData[] signData = _plugin.get_dataio().loadOnSignDataMySQL(player.getName());
    	if (signData != null) {
    		for (int i=0;i<signData.length;i++) {
            		
    			_plugin.get_onsignhandler().updateSign(signData[i],OnSignHandler.Status.OFFLINE);
    		}
    	} else {
    		LogFile.write(0, " " + player.getName() + " has no sign data.");
    	}

     }
     
     @EventHandler
     public void onPlayerEvent(PlayerMoveEvent event) {
    	 // Left empty on purpose; it does nothing.
    	 return;
     }
 
     
     @EventHandler
     public void onPlayerEvent(PlayerInteractEvent event) {
    	Player player = event.getPlayer();
    	String playerName = player.getName();
        
    	Block block = event.getClickedBlock();
 	    if (block != null) {
	 	    Material material = block.getType();
		    
		    if ((material == Material.SIGN || material == Material.SIGN_POST || material == Material.WALL_SIGN) ) {
		    	long currentTime = Calendar.getInstance().getTimeInMillis();
		    	
		    	// With coolDown set to 30, the window is 30000 ms, so a click 10 seconds after a
		    	// successful purchase is refused before any database lookup.
		    	if (getPurchaseMap().containsKey(playerName.toLowerCase())
		    			&& currentTime - getPurchaseMap().get(playerName.toLowerCase()) < OnSign.coolDown * 1000 ) {
		    		LogFile.console(0, "Purchase failed for " + playerName + ". Purchase cooldown period in effect.");
		    		return;
		    	} 
		    	// The query matches only the X coordinate, so the loop below must also check Y, Z
		    	// and the world name, the last without regard to case.
		    	OnSignData[] signData = _plugin.get_dataio().loadOnSignDataMySQL(block.getX());
		    	if (signData != null) {
		    		for (int i=0;i<signData.length;i++) {
		    			if ((signData[i].locationY == block.getY()) && 
		    				(signData[i].locationZ == block.getZ()) &&
		    				(signData[i].worldName.equalsIgnoreCase(block.getWorld().getName()))) {
		    				if (signData[i].playerName.startsWith("Shop:")) {
		    					if (OnSign.permission.has(player, "onsign.admin")) {
		    						// substring(5) strips the five-character "Shop:" prefix and
		    						// leaves the tag that is passed to the reward.
		    						player.sendMessage(ChatColor.GREEN + "Sign Tag = " + signData[i].playerName.substring(5));
		    					}
		    					if (Rewards.processShopReward(player.getName(),signData[i].playerName.substring(5))) {
				        			LogFile.write(3, playerName + " made a successful purchase from "+ signData[i].playerName);
				        			getPurchaseMap().put(playerName.toLowerCase(), currentTime);
		    					} else{
		    						// The shop.error text from the config goes through lineOut, so
		    						// it can contain [player] and colour codes.
		    						player.sendMessage(lineOut(playerName, OnSign.config.getString("shop.error")));
				        			LogFile.write(3, playerName + " made an unsuccessful attempt to purchase from "+ signData[i].playerName);
		    					};

		    				}
		    			}
		    		}
		    		
		    	}
		        	
	    	}
	    	
    	}
	    return;
     }
     
     // Substitute [player] and translate color codes
     public static String lineOut(String playerName, String line) {
    	 String[] output;
    	 
    	 if (line == null) return  "{onSign.playerEventListener.lineout} Invalid (null) output line specified.";
    	 // fill variables into output string
    	 output = line.split(" "); 
    	 StringBuilder text = new StringBuilder(64);
    	 for (int i=0;i<output.length;i++) {
    		 // Only one quote is removed from each word, the leading one if present, otherwise the
    		 // trailing one.
    		 if( output[i].startsWith("'") )   output[i] = output[i].substring(1);
        	 else if( output[i].endsWith("'") )   output[i] = output[i].substring(0, output[i].length()-1);
        	
    		 // For example, "&a" becomes the colour for the character a and is appended with no
    		 // space after it, so it applies to the next word.
    		 if ( output[i].startsWith("&") ) {
    			 text.append(ChatColor.getByChar(output[i].substring(1)));
    		 }
    		 else if ( !output[i].startsWith("[") )
    			 text.append(output[i] + " ");
    		 else {
    			 // Other bracketed words are kept as they are but get no trailing space. For
    			 // example, "Hi [player] &a" with the player Steve gives "Hi Steve " followed by
    			 // the green code.
    			 if (output[i].equals("[player]")) text.append(playerName + " ");
    		 	 else text.append(output[i]);
    		 }
    	 }
    	 // The result keeps the trailing space after the last plain word.
    	 return text.toString();

     }
     
     
}
