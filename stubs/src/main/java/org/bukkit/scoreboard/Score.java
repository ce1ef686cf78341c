// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.scoreboard;

/** An entry's score in one objective. */
public record Score(Objective objective, String entry) {

    public void setScore(int score) {
        objective.getScores().put(entry, score);
    }
}
