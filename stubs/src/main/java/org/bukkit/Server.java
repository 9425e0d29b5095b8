package org.bukkit;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Bukkit API's Server (not a real server): the loaded worlds, the players online
 * and the server's scheduler, plugin manager and services manager, as the host sets them.
 */
public class Server {
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, Player> online = new HashMap<String, Player>();

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	/** Null for a world that is not loaded. */
	public World getWorld(String name) {
		return worlds.get(name);
	}

	public Collection<World> getWorlds() {
		return worlds.values();
	}

	public World loadWorld(String name) {
		if (!worlds.containsKey(name)) {
			worlds.put(name, new World(name));
		}
		return worlds.get(name);
	}

	/** The online player of that name, whatever its case, or null. */
	public Player getPlayerExact(String name) {
		return online.get(name.toLowerCase());
	}

	public void setOnline(Player player, boolean isOnline) {
		if (isOnline) {
			online.put(player.getName().toLowerCase(), player);
		} else {
			online.remove(player.getName().toLowerCase());
		}
	}
}
