/*
 * Gives each player in an arena their own sidebar scoreboard and redraws it from the arena's
 * state. show creates a board with a dummy objective "bw" and stores it by UUID; render only draws
 * for players that have one, so show must come before update for a player to see anything. Each
 * line is a scoreboard team whose single entry is a fixed invisible code and whose prefix carries
 * the text; scores order the lines top to bottom. hide drops the stored board and puts the player
 * back on the main scoreboard.
 */
package cz.valbenor.hrdaBedwars.game;

import cz.valbenor.hrdaBedwars.HrdaBedwars;
import cz.valbenor.hrdaBedwars.lang.LangManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

/**
 * Postranní Minecraft scoreboard (objective, ne nick tagy).
 * Každý hráč ve hře dostane vlastní per-player scoreboard s texty jazykového balíku.
 */
public class BedWarsScoreboard {

    /**
     * Cap on sidebar rows; render draws at most this many and resets the rest.
     */
    private static final int MAX_LINES = 15;

    private final GameArena arena;
    private final HrdaBedwars plugin;
    private final LangManager lang;
    /**
     * Per-player boards created in show; players without an entry are skipped by render.
     */
    private final Map<UUID, Scoreboard> boards = new HashMap<>();

    public BedWarsScoreboard(GameArena arena, HrdaBedwars plugin) {
        this.arena = arena;
        this.plugin = plugin;
        this.lang = plugin.getLangManager();
    }

    public void show(Player player) {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        if (manager == null) return;

        // A fresh board each time, so calling show again replaces the player's previous board and
        // its line teams.
        Scoreboard board = manager.getNewScoreboard();
        Objective objective = board.registerNewObjective("bw", Criteria.DUMMY, lang.get("scoreboard.title"));
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);

        boards.put(player.getUniqueId(), board);
        player.setScoreboard(board);
    }

    public void hide(Player player) {
        // Removed first so a later update no longer draws to this player even if no scoreboard
        // manager is available.
        boards.remove(player.getUniqueId());
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        if (manager != null) player.setScoreboard(manager.getMainScoreboard());
    }

    /** Aktualizuje scoreboardy všech hráčů ve hře. */
    public void update() {
        for (Player player : arena.getPlayers()) render(player);
    }

    private void render(Player player) {
        Scoreboard board = boards.get(player.getUniqueId());
        if (board == null) return;
        Objective objective = board.getObjective("bw");
        if (objective == null) return;

        List<String> lines = buildLines(player);
        // Every slot up to MAX_LINES is visited so rows left from a longer previous render are
        // cleared.
        for (int i = 0; i < MAX_LINES; i++) {
            String entry = entry(i);
            if (i < lines.size()) {
                Team team = board.getTeam("line" + i);
                // The team for a slot is created once and its entry fixed; later renders only
                // change the prefix.
                if (team == null) {
                    team = board.registerNewTeam("line" + i);
                    team.addEntry(entry);
                }
                team.setPrefix(lines.get(i));
                // Scores count down so the first line sorts highest, e.g. with 6 lines index 0
                // gets 6 and index 5 gets 1.
                objective.getScore(entry).setScore(lines.size() - i);
            } else {
                // Removes the row from the sidebar; the slot's team stays for reuse.
                board.resetScores(entry);
            }
        }
    }

    /** Barevný kód slouží jako neviditelný, unikátní obsah řádku. */
    private String entry(int index) {
        // The index is written in hex, so 10 gives "§a" and indices 0 to 14 give 15 distinct
        // one-digit entries.
        return "§" + Integer.toHexString(index);
    }

    private List<String> buildLines(Player player) {
        List<String> lines = new ArrayList<>();
        // Spacer rows use different numbers of spaces at the top, middle and bottom.
        lines.add(" ");

        switch (arena.getState()) {
            case LOBBY, STARTING -> {
                lines.add(lang.get("scoreboard.lobby.map", "{arena}", arena.getName()));
                lines.add(lang.get("scoreboard.lobby.players",
                        "{players}", String.valueOf(arena.getPlayerCount()),
                        "{max}", String.valueOf(arena.getMaxPlayers())));
                lines.add("  ");
                if (arena.getState() == GameState.STARTING) {
                    // During STARTING the waiting line is replaced by the arena's remaining
                    // countdown.
                    lines.add(lang.get("scoreboard.lobby.starting", "{seconds}", String.valueOf(arena.getCountdownLeft())));
                } else {
                    lines.add(lang.get("scoreboard.lobby.waiting"));
                }
            }
            case INGAME, ENDING -> {
                for (GameTeam team : arena.getTeams()) {
                    // Teams that got no members are not listed; the rest show dead, bed standing,
                    // or a count of living players once the bed is gone.
                    if (!team.isActive()) continue;
                    String status;
                    if (!arena.isTeamAlive(team)) {
                        status = lang.get("scoreboard.game.status-dead");
                    } else if (team.isBedAlive()) {
                        status = lang.get("scoreboard.game.status-bed");
                    } else {
                        status = lang.get("scoreboard.game.status-alive",
                                "{count}", String.valueOf(arena.countAlive(team)));
                    }
                    // Marks the viewer's own team; the placeholder becomes empty text for other
                    // teams.
                    String you = team.isMember(player) ? lang.get("scoreboard.game.you") : "";
                    lines.add(lang.get("scoreboard.game.team-entry",
                            "{team}", team.getName(), "{status}", status, "{you}", you));
                }
            }
            default -> { }
        }

        lines.add("   ");
        String configFooter = plugin.getConfig().getString("scoreboard.footer");
        // A "scoreboard.footer" config value overrides the language pack text, with '&' color
        // codes translated.
        lines.add(configFooter != null
                ? ChatColor.translateAlternateColorCodes('&', configFooter)
                : lang.get("scoreboard.footer"));
        return lines;
    }
}
