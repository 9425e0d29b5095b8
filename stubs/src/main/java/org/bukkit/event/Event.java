package org.bukkit.event;

/**
 * Stand-in for the Bukkit API's Event (not the real class): something the server tells listeners.
 */
public abstract class Event {
}
