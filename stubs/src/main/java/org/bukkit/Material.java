package org.bukkit;

/**
 * Stand-in for the Bukkit API's Material (not the real list): the block types the plugin tells
 * apart.
 */
public enum Material {
	AIR, SIGN, SIGN_POST, WALL_SIGN
}
