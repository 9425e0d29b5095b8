package org.bukkit.block;

/**
 * Stand-in for the Bukkit API's BlockState (not the real class): a copy of a block that update()
 * writes back.
 */
public class BlockState {
	protected final Block block;

	BlockState(Block block) {
		this.block = block;
	}

	public boolean update() {
		return true;
	}
}
