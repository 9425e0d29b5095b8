package org.bukkit;

/**
 * Stand-in for the Bukkit API's Bukkit class (not the real server API): holds the one server that
 * the stand-in server sets.
 */
public final class Bukkit {
	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}
}
