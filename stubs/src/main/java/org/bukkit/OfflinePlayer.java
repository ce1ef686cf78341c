// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    /** The online player, or null. */
    Player getPlayer();
}
