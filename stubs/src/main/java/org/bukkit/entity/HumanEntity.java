// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** A human: the one who clicks in an inventory. */
public abstract class HumanEntity extends Entity {

    protected HumanEntity(Location location, UUID uniqueId) {
        super(location, uniqueId);
    }
}
