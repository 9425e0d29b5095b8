package org.bukkit.event;

/**
 * Stand-in for the Bukkit API's Listener (not the real interface): a holder of event handlers.
 */
public interface Listener {
}
