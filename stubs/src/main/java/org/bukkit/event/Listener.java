// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.event;

/** A class whose @EventHandler methods receive events. */
public interface Listener {
}
