// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.scoreboard;

public enum DisplaySlot {
    SIDEBAR
}
