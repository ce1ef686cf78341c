// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/** Something in a world with an id, a position and tagged data. */
public abstract class Entity {

    private final int id = Bukkit.getServer().nextEntityId();
    private final UUID uniqueId;
    private final PersistentDataContainer data = new PersistentDataContainer();
    protected Location location;
    private String customName;

    protected Entity(Location location, UUID uniqueId) {
        this.location = location;
        this.uniqueId = uniqueId;
    }

    protected Entity(Location location) {
        this(location, UUID.randomUUID());
    }

    public int getEntityId() {
        return id;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /** A copy: changing it does not move the entity. */
    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    /**
     * Ignores the flag; in Bukkit it makes the name render above the entity.
     */
    public void setCustomNameVisible(boolean visible) {
        // Names are always listed by the console's "entities".
    }

    public void remove() {
        getWorld().getEntities().remove(this);
    }

    /** Called once a tick by the server. */
    public void tick() {
    }

    /** What the console's "entities" prints after the type and position. */
    public String describe() {
        return customName == null ? "" : " \"" + customName + "\"";
    }
}
