package org.bukkit.command;

/**
 * Stand-in for the Bukkit API's CommandSender (not the real interface): whoever types a command.
 */
public interface CommandSender {
	String getName();

	void sendMessage(String message);
}
