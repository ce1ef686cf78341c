// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {

    Material getMaterial();

    /** For example "minecraft:red_bed[facing=north,part=head]". */
    String getAsString();
}
