// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.scoreboard;

public enum Criteria {
    /** Scores set only by plug-ins. */
    DUMMY
}
