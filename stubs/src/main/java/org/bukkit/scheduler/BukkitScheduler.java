package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Bukkit API's BukkitScheduler (not the real scheduler): a task runs when the
 * host advances the server's ticks to its tick, a repeating one again after each period. Async
 * tasks run on the host's thread like the others.
 */
public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private long tick;
	private int lastId;

	private static class Task {
		JavaPlugin plugin;
		Runnable runnable;
		long due;
		long period;
	}

	private int schedule(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		Task task = new Task();
		task.plugin = plugin;
		task.runnable = runnable;
		task.due = tick + Math.max(1, delay);
		task.period = period;
		tasks.add(task);
		return ++lastId;
	}

	public int runTaskLaterAsynchronously(JavaPlugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, delay, 0);
	}

	public int scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, delay, 0);
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, delay, 0);
	}

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, delay, Math.max(1, period));
	}

	public void cancelTasks(JavaPlugin plugin) {
		for (Task task : new ArrayList<Task>(tasks)) {
			if (task.plugin == plugin) {
				tasks.remove(task);
			}
		}
	}

	/** Moves the server on by ticks, running each task as its tick comes. */
	public void advance(long ticks) {
		for (long end = tick + ticks; tick < end;) {
			tick++;
			for (Task task : new ArrayList<Task>(tasks)) {
				if (task.due == tick && tasks.contains(task)) {
					if (task.period > 0) {
						task.due += task.period;
					} else {
						tasks.remove(task);
					}
					try {
						task.runnable.run();
					} catch (RuntimeException e) {
						Logger.getLogger("Minecraft").log(Level.WARNING, "A task of " + task.plugin.getName() + " failed", e);
					}
				}
			}
		}
	}
}
