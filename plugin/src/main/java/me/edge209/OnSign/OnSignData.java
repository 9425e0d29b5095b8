/*
 * Holds one stored sign: database id, player name, world, block coordinates, optional UUID and
 * four text lines.
 */
package me.edge209.OnSign;

import java.util.UUID;

public class OnSignData {
	int id;
	String playerName;
	String worldName = null;
	int locationX = 0;
	int locationY = 0;
	int locationZ = 0;
	UUID uuid = null;
	
	String lines[];
	
	public OnSignData(int id, String playerName, String worldName, int x, int y, int z, String[] lines){
		this.id = id;
		this.playerName = playerName;
		this.worldName = worldName;
		this.locationX = x;
		this.locationY = y;
		this.locationZ = z;
		// There are always four slots, and passing more than four lines throws
		// ArrayIndexOutOfBoundsException.
		this.lines = new String[4];
		if (lines != null) {
			for(int i=0;i<lines.length;i++){
				this.lines[i] = lines[i];
			}
		}
	}
}
