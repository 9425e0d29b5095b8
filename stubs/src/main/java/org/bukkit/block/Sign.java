package org.bukkit.block;

/**
 * Stand-in for the Bukkit API's Sign (not the real class): a copy of a sign's lines; update()
 * writes them to the block.
 */
public class Sign extends BlockState {
	private final String[] lines;

	Sign(Block block) {
		super(block);
		lines = block.getLines();
	}

	public String getLine(int index) {
		return lines[index];
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}

	@Override
	public boolean update() {
		block.setLines(lines);
		return true;
	}
}
