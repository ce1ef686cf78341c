// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit;

/** A thing known by a key (Tag is one). */
public interface Keyed {
}
