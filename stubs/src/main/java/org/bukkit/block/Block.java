package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * Stand-in for the Bukkit API's Block (not a real block): a place in a world with a type and, for
 * a sign, four lines of text.
 */
public class Block {
	private final World world;
	private final int x;
	private final int y;
	private final int z;
	private Material type = Material.AIR;
	private String[] lines = {"", "", "", ""};

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return type;
	}

	/** A block that stops being a sign loses its text. */
	public void setType(Material type) {
		this.type = type;
		if (!(getState() instanceof Sign)) {
			lines = new String[] {"", "", "", ""};
		}
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public String[] getLines() {
		return lines.clone();
	}

	public void setLines(String[] lines) {
		this.lines = lines.clone();
	}

	/** A copy of the block: a Sign for the sign types. */
	public BlockState getState() {
		switch (type) {
			case SIGN:
			case SIGN_POST:
			case WALL_SIGN:
				return new Sign(this);
			default:
				return new BlockState(this);
		}
	}

	@Override
	public String toString() {
		String text = world.getName() + " " + x + " " + y + " " + z + " " + type;
		return getState() instanceof Sign ? text + " [" + String.join("|", lines) + "]" : text;
	}
}
