// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.entity;

import org.bukkit.Location;

/** Lit TNT: explodes with yield 4 when its fuse of 80 ticks has burnt. */
public class TNTPrimed extends Entity {

    private int fuseTicks = 80;

    public TNTPrimed(Location location) {
        super(location);
    }

    @Override
    public void tick() {
        if (--fuseTicks <= 0) {
            getWorld().explode(this, 4.0f);
        }
    }

    @Override
    public String describe() {
        return super.describe() + " fuse " + fuseTicks;
    }
}
