package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Stand-in for the Bukkit API's PlayerInteractEvent (not the real class): a player clicks a block.
 */
public class PlayerInteractEvent extends PlayerEvent {
	private final Block clickedBlock;

	public PlayerInteractEvent(Player player, Block clickedBlock) {
		super(player);
		this.clickedBlock = clickedBlock;
	}

	public Block getClickedBlock() {
		return clickedBlock;
	}
}
