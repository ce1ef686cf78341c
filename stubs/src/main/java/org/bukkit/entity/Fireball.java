// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * A fireball flying one block a tick along its direction. It explodes when it enters a non-AIR
 * block, or after 100 ticks.
 */
public class Fireball extends Entity {

    private static final int STEPS = 4;

    private double dx;
    private double dy;
    private double dz;
    private float yield = 1.0f;
    private int age;
    private Entity shooter;

    public Fireball(Location location) {
        super(location);
        double yaw = Math.toRadians(location.getYaw());
        double pitch = Math.toRadians(location.getPitch());
        dx = -Math.sin(yaw) * Math.cos(pitch);
        dy = -Math.sin(pitch);
        dz = Math.cos(yaw) * Math.cos(pitch);
    }

    public void setShooter(Entity shooter) {
        this.shooter = shooter;
    }

    public void setIsIncendiary(boolean incendiary) {
        // Fire is not simulated.
    }

    public void setYield(float yield) {
        this.yield = yield;
    }

    public float getYield() {
        return yield;
    }

    @Override
    public void tick() {
        for (int i = 0; i < STEPS; i++) {
            location.add(dx / STEPS, dy / STEPS, dz / STEPS);
            if (!location.getBlock().getType().isAir()) {
                getWorld().explode(this, yield);
                return;
            }
        }
        if (++age >= 100) {
            getWorld().explode(this, yield);
        }
    }

    @Override
    public String describe() {
        return super.describe() + (shooter instanceof Player player ? " from " + player.getName() : "");
    }
}
