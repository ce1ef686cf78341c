// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A block position in a world; equal when world and coordinates are. */
public record Block(World world, int x, int y, int z) {

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public BlockData getBlockData() {
        return world.getBlockData(x, y, z);
    }

    public Material getType() {
        return getBlockData().getMaterial();
    }

    /** Physics is not simulated, so the flag changes nothing here. */
    public void setBlockData(BlockData data, boolean applyPhysics) {
        world.setBlockData(x, y, z, data);
    }

    public void setType(Material material, boolean applyPhysics) {
        setBlockData(host.Blocks.of(material), applyPhysics);
    }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y, z + face.getModZ());
    }

    public BlockState getState() {
        return new BlockState(getBlockData());
    }
}
