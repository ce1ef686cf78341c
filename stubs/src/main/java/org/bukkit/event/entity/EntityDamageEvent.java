// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event implements Cancellable {

    /**
     * Four causes only; Bukkit's DamageCause lists many more.
     */
    public enum DamageCause { CUSTOM, ENTITY_ATTACK, FALL, VOID }

    private final Entity entity;
    private final DamageCause cause;
    private final double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        this.entity = entity;
        this.cause = cause;
        this.damage = damage;
    }

    public Entity getEntity() {
        return entity;
    }

    public DamageCause getCause() {
        return cause;
    }

    /** The damage after armour; the stand-in models no armour, so it is the damage dealt. */
    public double getFinalDamage() {
        return damage;
    }
}
