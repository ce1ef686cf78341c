// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Objectives with scores per entry, and teams that decorate entries with a prefix. */
public class Scoreboard {

    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Team> teams = new LinkedHashMap<>();

    public Objective registerNewObjective(String name, Criteria criteria, String displayName) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("Objective " + name + " already exists");
        }
        // The criteria is ignored, so every objective acts as a dummy one.
        Objective objective = new Objective(displayName);
        objectives.put(name, objective);
        return objective;
    }

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team " + name + " already exists");
        }
        Team team = new Team();
        teams.put(name, team);
        return team;
    }

    public Team getTeam(String name) {
        return teams.get(name);
    }

    public void resetScores(String entry) {
        for (Objective objective : objectives.values()) {
            objective.getScores().remove(entry);
        }
    }

    /** The sidebar as a player sees it: its title, then entries by score, highest first, with their team's prefix. */
    public List<String> getSidebar() {
        List<String> lines = new ArrayList<>();
        for (Objective objective : objectives.values()) {
            if (objective.getDisplaySlot() != DisplaySlot.SIDEBAR) {
                continue;
            }
            lines.add(objective.getDisplayName());
            objective.getScores().entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(score -> lines.add(prefixOf(score.getKey()) + score.getKey()));
        }
        return lines;
    }

    private String prefixOf(String entry) {
        for (Team team : teams.values()) {
            if (team.hasEntry(entry)) {
                return team.getPrefix();
            }
        }
        return "";
    }
}
