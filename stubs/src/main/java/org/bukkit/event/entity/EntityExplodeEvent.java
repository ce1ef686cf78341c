// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** An explosion: the blocks still listed after the handlers are destroyed. */
public class EntityExplodeEvent extends Event implements Cancellable {

    private final Entity entity;
    private final List<Block> blocks;
    private float yield;

    public EntityExplodeEvent(Entity entity, List<Block> blocks, float yield) {
        this.entity = entity;
        this.blocks = blocks;
        this.yield = yield;
    }

    public Entity getEntity() {
        return entity;
    }

    public List<Block> blockList() {
        return blocks;
    }

    public float getYield() {
        return yield;
    }

    /** The share of destroyed blocks that drop as items; 0 drops nothing. */
    public void setYield(float yield) {
        this.yield = yield;
    }
}
