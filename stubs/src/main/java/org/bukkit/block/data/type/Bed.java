// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

/** A bed half: it faces from its foot towards its head. */
public interface Bed extends BlockData {

    enum Part { HEAD, FOOT }

    Part getPart();

    BlockFace getFacing();
}
