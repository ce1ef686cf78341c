// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs tasks on later ticks; 20 ticks are one second. */
public interface BukkitScheduler {

    /** On the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
