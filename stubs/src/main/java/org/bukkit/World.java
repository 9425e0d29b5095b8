package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.block.Block;

/**
 * Stand-in for the Bukkit API's World (not a real world): the blocks asked for so far, AIR until
 * the host changes them.
 */
public class World {
	private final String name;
	private final Map<String, Block> blocks = new LinkedHashMap<String, Block>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The same block each time for the same place. */
	public Block getBlockAt(int x, int y, int z) {
		String key = x + " " + y + " " + z;
		if (!blocks.containsKey(key)) {
			blocks.put(key, new Block(this, x, y, z));
		}
		return blocks.get(key);
	}

	public Collection<Block> getBlocks() {
		return blocks.values();
	}
}
