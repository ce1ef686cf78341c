// Stand-in server host (stubs/): the tick scheduler; not the real server.
package host;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Tasks run when the server ticks: a delay of 0 or 1 means the next tick. */
public class Scheduler implements BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    private static final class Task implements BukkitTask {
        private final Runnable body;
        private final long period;
        private long due;
        private boolean cancelled;

        private Task(Runnable body, long due, long period) {
            this.body = body;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable body, long delay, long period) {
        if (!plugin.isEnabled()) {
            // A disabled plug-in gets IllegalStateException here, unlike Bukkit, which throws
            // IllegalPluginAccessException.
            throw new IllegalStateException("Plugin " + plugin.getName() + " is not enabled");
        }
        Task task = new Task(body, now + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    /** One tick: every task due now runs once, in the order it was scheduled. */
    public void tick() {
        now++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.due > now) {
                continue;
            }
            task.body.run();
            if (task.period > 0) {
                task.due += task.period;
            } else {
                task.cancel();
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
