/*
 * Guards stored OnSign signs and records new ones. When a sign block breaks, rows stored at its X
 * coordinate are matched on Y, Z and world. A player with onsign.admin removes the row, and anyone
 * else has the break cancelled. When an admin edits a sign whose lines include a handler token or
 * a line starting with %%, the %% line supplies the player name and the sign is saved through
 * DataIO.
 */
package me.edge209.OnSign;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;

public class BlockEventListener implements Listener{
	private static OnSign _plugin;

	public BlockEventListener(OnSign plugin) {
		_plugin = plugin;
	}
		
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event){
    	Player player = event.getPlayer();
    	Block block   = event.getBlock();
    	LogFile.write(0, "checking block type");
    	if((block.getType() == Material.SIGN)||(block.getType() == Material.SIGN_POST)||(block.getType() == Material.WALL_SIGN)){
        	LogFile.write(0, player.getName() + " broke a sign.");
        	// DataIO looks up only by X, so Y, Z and world are compared in the loop. A null result
        	// means no rows or a database error.
        	OnSignData[] signData = _plugin.get_dataio().loadOnSignDataMySQL(block.getX());
        	if (signData != null) { // signs found at this location.
        		for(int i=0; i<signData.length;i++){
        			if((signData[i].locationY == block.getY())&&(signData[i].locationZ == block.getZ())&&(block.getWorld().getName().equals(signData[i].worldName))){
                    	if (OnSign.permission.has(event.getPlayer(), "onsign.admin")) {
        	    			LogFile.write(1, "OnSign sign at World:" + block.getWorld().getName() + " X:" + block.getX() + " Y:" + block.getY() + " Z:" + block.getZ() + " has been removed." );
	        				_plugin.get_dataio().removeSign(signData[i].id);
                    	}
                    	else {
        	    			event.setCancelled(true);
        	    			event.getPlayer().sendMessage("You do not have permission to break this sign.");
        	    		}
        			}
        		}
        	}
    	}
    }

    @EventHandler
    public boolean onSignChange(SignChangeEvent event){
    	Block block = event.getBlock();
    	String[] lines = event.getLines();
    	String playerName = null;
    	
    	List<String> tokenList = Arrays.asList(OnSignHandler.tokens);
    	boolean onSignSign = false;
    	if (OnSign.permission.has(event.getPlayer(), "onsign.admin")) {
	    	for(int i=0; i<lines.length;i++ ){
	    		// A line counts when its lowercase form equals a token or when it begins with %%.
	    		if((tokenList.contains(lines[i].toLowerCase()))||(lines[i].startsWith("%%"))){
	    			onSignSign = true;
	    			if(lines[i].startsWith("%%")){
	    				// E.g. %%Steve yields Steve as the name. With several %% lines, the last
	    				// one wins.
	    				playerName = lines[i].substring(2, lines[i].length());
	    				lines[i] = playerName;
	    			}
	    		}
	    	}
	    	if(onSignSign==true){
	    		// A sign holding tokens but no %% line is marked but not saved, and the method
	    		// returns false.
	    		if (playerName != null) {
		    		OnSignData signData = new OnSignData(-1, playerName , block.getWorld().getName(), block.getX(), block.getY(), block.getZ(), event.getLines());
		    		LogFile.write(1, event.getPlayer().getName() + "Has placed a new OnSign sign.");
		    		_plugin.get_dataio().saveOnSignDataMySQL(signData);
		    		return true;
	    		}
	    	}
    	}
    	return false;
    }
}
