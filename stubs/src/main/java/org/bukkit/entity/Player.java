package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for the Bukkit API's Player (not a real player): a name, the offline-mode UUID made
 * from it, the permissions the host gave, and messages printed with the player's name.
 */
public class Player implements CommandSender {
	private final String name;
	private final PrintStream out;
	private final Set<String> permissions = new HashSet<String>();

	public Player(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public void sendMessage(String message) {
		out.println("to " + name + ": " + message);
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void addPermission(String permission) {
		permissions.add(permission);
	}
}
