/*
 * Checks every hrdabedwars placeholder through the host's papi command in three cases: a player
 * outside any game (Carol), a player in the started game (Alice), and per-arena keys that take the
 * arena name as a suffix. papi() joins all keys with '|' so one console call returns every value
 * in key order. values() builds the expected string the same way. At the end,
 * PlaceholderManager.parse is checked twice: while hooked into PlaceholderAPI, and unhooked after
 * that plug-in is disabled.
 */
package cz.valbenor.hrdaBedwars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import cz.valbenor.hrdaBedwars.game.GameArena;
import cz.valbenor.hrdaBedwars.game.GameTeam;
import cz.valbenor.hrdaBedwars.placeholder.PlaceholderManager;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

/** Job 23: the placeholders of BedWarsExpansion and PlaceholderManager.parse. */
class PlaceholderTest extends ServerTest {

    /**
     * The order matters: the expected lists below match these keys position by position, 23 in
     * all.
     */
    private static final String PLAYER_KEYS = "in_game arena state state_raw players max_players countdown team team_id"
            + " team_name team_color alive bed_alive bed_status team_alive_count upgrade_sharpness upgrade_protection"
            + " upgrade_haste upgrade_forge upgrade_healpool traps_count total_players arenas_count";
    /**
     * Each key ends in an underscore because the arena name is appended as the suffix.
     */
    private static final String ARENA_KEYS = "arena_players_ arena_max_ arena_state_ arena_state_raw_ arena_countdown_";

    /** The keys as %hrdabedwars_...% separated by '|', parsed for the player. */
    private String papi(String name, String keys, String suffix) {
        String text = Arrays.stream(keys.split(" ")).map(k -> "%hrdabedwars_" + k + suffix + "%").collect(Collectors.joining("|"));
        String out = run("papi " + name + " " + text);
        // Cuts the "[papi] " prefix and the newline that run adds, which assumes papi prints
        // exactly one line.
        return out.substring("[papi] ".length(), out.length() - 1);
    }

    private String values(String... values) {
        return String.join("|", values);
    }

    @Test
    void placeholdersInAndOutsideAGame() {
        startGame();
        // Alice spends her 3 diamonds in a shop menu, so her row below reads upgrade_forge 1 and
        // traps_count 1. Arena b makes arenas_count 2.
        run("join Carol", "as Alice bw create b", "give Alice diamond 3", "interact Alice 4", "click Alice 13", "click Alice 29");
        GameArena arena = plugin.getArenaManager().getArena("a");
        GameTeam team = arena.getPlayerTeam(player("Alice"));
        // The countdown is read now, with no tick before the parse, so the expected value matches
        // what the placeholder shows.
        String id = team.getColor().name().toLowerCase(Locale.ROOT), countdown = String.valueOf(arena.getCountdownLeft());
        String noArena = text("placeholders.no-arena"), noTeam = text("placeholders.no-team");
        // Outside a game, the text keys fall back to the no-arena and no-team texts, numbers to 0
        // and flags to false. total_players and arenas_count still report the server-wide 2 and 2.
        assertEquals(values("false", noArena, noArena, "", "0", "0", "0", noTeam, noTeam, noTeam, "", "false", "false", "",
                "0", "0", "0", "0", "0", "false", "0", "2", "2"), papi("Carol", PLAYER_KEYS, ""));
        assertEquals(values("true", "a", text("arena.state.ingame"), "INGAME", "2", "2", countdown, text("teams.colors." + id),
                id, text("teams.colors." + id), "", "true", "true",
                text("scoreboard.game.status-bed"), "1", "0", "0", "0", "1", "false", "1", "2", "2"), papi("Alice", PLAYER_KEYS, ""));
        assertEquals(values("2", "2", text("arena.state.ingame"), "INGAME", countdown), papi("Carol", ARENA_KEYS, "a"));
        // An unknown arena name gives the unknown-arena text and raw state UNKNOWN. The unfinished
        // arena b shows the incomplete text but raw state LOBBY.
        assertEquals(values("0", "0", text("placeholders.unknown-arena"), "UNKNOWN", "0"), papi("Carol", ARENA_KEYS, "x"));
        assertEquals(values("0", "0", text("arena.state.incomplete"), "LOBBY", "0"), papi("Carol", ARENA_KEYS, "b"));

        // PlaceholderManager.parse goes through PlaceholderAPI; unhooked it returns the text as given.
        String text = "%hrdabedwars_arena% %hrdabedwars_players%";
        assertEquals("a 2", plugin.getPlaceholderManager().parse(player("Alice"), text));
        host.getServer().getPluginManager().disablePlugin(JavaPlugin.getPlugin(PlaceholderAPIPlugin.class));
        // This manager is created after PlaceholderAPI is disabled, so register() leaves it
        // unhooked and parse returns its input unchanged.
        PlaceholderManager unhooked = new PlaceholderManager(plugin);
        unhooked.register();
        assertFalse(unhooked.isHooked());
        assertEquals(text, unhooked.parse(player("Alice"), text));
    }
}
