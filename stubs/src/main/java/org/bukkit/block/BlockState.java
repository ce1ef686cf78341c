// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;

/** A block's data as it was when the state was taken. */
public record BlockState(BlockData data) {

    public BlockData getBlockData() {
        return data;
    }
}
