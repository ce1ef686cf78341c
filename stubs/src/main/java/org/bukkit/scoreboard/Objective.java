// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {

    private final String displayName;
    private final Map<String, Integer> scores = new LinkedHashMap<>();
    private DisplaySlot slot;

    Objective(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplaySlot(DisplaySlot slot) {
        // Other objectives keep this slot; Bukkit lets only one objective hold a slot.
        this.slot = slot;
    }

    public DisplaySlot getDisplaySlot() {
        return slot;
    }

    public Score getScore(String entry) {
        return new Score(this, entry);
    }

    Map<String, Integer> getScores() {
        return scores;
    }
}
