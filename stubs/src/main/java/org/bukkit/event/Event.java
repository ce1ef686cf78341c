// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.event;

/** Something that happened, dispatched to listeners; the cancellable ones implement Cancellable. */
public abstract class Event {

    /**
     * Every event here keeps this flag, even a non-Cancellable one, unlike Bukkit.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
