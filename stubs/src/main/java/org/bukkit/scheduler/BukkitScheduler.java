// Stand-in for the Bukkit server API: tasks in ticks (20 a second); time moves only when advanced.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private static class Task {
		final JavaPlugin plugin;
		final Runnable run;
		final long period;
		long next;

		Task(JavaPlugin plugin, Runnable run, long next, long period) {
			this.plugin = plugin;
			this.run = run;
			this.next = next;
			this.period = period;
		}
	}

	private final Map<Integer, Task> tasks = new TreeMap<Integer, Task>();
	private long tick;
	private int lastId;

	/**
	 * A period of zero runs once here, whereas the server's scheduler turns it into one tick; this
	 * stub also skips the enabled-plugin check.
	 */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable run, long delay, long period) {
		tasks.put(++lastId, new Task(plugin, run, tick + delay, period));
		return lastId;
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable run, long delay) {
		return scheduleSyncRepeatingTask(plugin, run, delay, 0);
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.values().removeIf(t -> t.plugin == plugin);
	}

	public void advance(long ticks) {
		for (final long end = tick + ticks; tick < end;) {
			tick++;
			for (final Integer id : new ArrayList<Integer>(tasks.keySet())) {
				final Task t = tasks.get(id);
				if (t != null && t.next <= tick) {
					if (t.period > 0) {
						t.next += t.period;
					} else {
						tasks.remove(id);
					}
					t.run.run();
				}
			}
		}
	}
}
