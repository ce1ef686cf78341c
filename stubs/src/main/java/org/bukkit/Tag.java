// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit;

/** A named group of materials. */
public interface Tag<T> extends Keyed {

    Tag<Material> BEDS = material -> material.name().endsWith("_BED");

    boolean isTagged(T item);
}
