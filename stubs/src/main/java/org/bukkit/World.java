// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;

/** A world: every block is AIR until set; entities other than players live here. */
public class World {

    private final String name;
    private final Map<String, BlockData> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        // Always 0.5, 64, 0.5; Bukkit returns the spawn point set for the world.
        return new Location(this, 0.5, 64, 0.5);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public BlockData getBlockData(int x, int y, int z) {
        return blocks.getOrDefault(x + "," + y + "," + z, host.Blocks.of(Material.AIR));
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        if (data.getMaterial().isAir()) {
            blocks.remove(x + "," + y + "," + z);
        } else {
            blocks.put(x + "," + y + "," + z, data);
        }
    }

    public List<Entity> getEntities() {
        // The live list without players, whereas Bukkit's getEntities includes players and hands
        // back a new list.
        return entities;
    }

    public List<Entity> getEntitiesByClasses(Class<?>... classes) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            for (Class<?> type : classes) {
                if (type.isInstance(entity)) {
                    found.add(entity);
                    break;
                }
            }
        }
        return found;
    }

    public List<Entity> getNearbyEntities(Location at, double dx, double dy, double dz) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            Location l = entity.getLocation();
            // Tests entity positions against the box and never finds players, whereas Bukkit tests
            // bounding boxes and includes players.
            if (Math.abs(l.getX() - at.getX()) <= dx && Math.abs(l.getY() - at.getY()) <= dy
                    && Math.abs(l.getZ() - at.getZ()) <= dz) {
                found.add(entity);
            }
        }
        return found;
    }

    /** Creates the entity, lets the consumer set it up, then adds it to the world. */
    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<? super T> setup) {
        T entity;
        try {
            entity = type.getConstructor(Location.class).newInstance(at.clone());
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException
                 | InvocationTargetException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
        if (setup != null) {
            setup.accept(entity);
        }
        entities.add(entity);
        return entity;
    }

    public Item dropItem(Location at, ItemStack stack) {
        return spawn(at, Item.class, item -> item.setItemStack(stack.clone()));
    }

    /**
     * Lists the non-AIR blocks within the radius, fires EntityExplodeEvent, then sets the blocks
     * still listed to AIR (dropping them while the yield is above zero) and removes the source.
     */
    public void explode(Entity source, float radius) {
        Location center = source.getLocation();
        List<Block> hit = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        for (int x = center.getBlockX() - r; x <= center.getBlockX() + r; x++) {
            for (int y = center.getBlockY() - r; y <= center.getBlockY() + r; y++) {
                for (int z = center.getBlockZ() - r; z <= center.getBlockZ() + r; z++) {
                    Block block = getBlockAt(x, y, z);
                    Location middle = new Location(this, x + 0.5, y + 0.5, z + 0.5);
                    if (!block.getType().isAir() && middle.distanceSquared(center) <= radius * radius) {
                        hit.add(block);
                    }
                }
            }
        }
        EntityExplodeEvent event = new EntityExplodeEvent(source, hit, 1.0f);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            for (Block block : event.blockList()) {
                // Any yield above zero drops every listed block, whereas Bukkit treats the yield
                // as the share of blocks that drop.
                if (event.getYield() > 0) {
                    dropItem(block.getLocation().add(0.5, 0.5, 0.5), new ItemStack(block.getType()));
                }
                block.setType(Material.AIR, false);
            }
        }
        source.remove();
    }
}
