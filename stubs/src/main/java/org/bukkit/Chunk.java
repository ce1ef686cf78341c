// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit;

/** A 16x16 column of a world; every chunk of the stand-in world is always loaded. */
public record Chunk(World world, int x, int z) {
}
