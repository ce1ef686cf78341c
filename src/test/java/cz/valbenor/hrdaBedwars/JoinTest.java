/*
 * Drives arena "a" through the console as Alice and Bob and checks what joining, leaving and
 * quitting do to the players and to the arena state. Each test first builds the arena from ARENA.
 * It then reads the outcome from two places: the printed chat lines, matched against lang texts
 * through text(), and the live GameArena fetched by name. The arena holds two teams of one player
 * each, so the second player to join fills it, and that is what starts the countdown in these
 * scenarios.
 */
package cz.valbenor.hrdaBedwars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cz.valbenor.hrdaBedwars.game.GameArena;
import cz.valbenor.hrdaBedwars.game.GameState;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Job 11: join, leave, quitting and the lobby countdown. */
class JoinTest extends ServerTest {

    /**
     * Looked up by name on every call rather than kept in a field, so an assert always sees the
     * arena the manager holds at that moment.
     */
    private GameArena arena() {
        return plugin.getArenaManager().getArena("a");
    }

    /**
     * The sidebar lines with colour codes stripped, so they compare equal to the plain strings
     * from text(); an empty list means the player has no board.
     */
    private static List<String> sidebar(Player player) {
        return player.getScoreboard().getSidebar().stream().map(ChatColor::stripColor).toList();
    }

    @Test
    void joinCountdownLeaveAndQuit() {
        run(ARENA);
        // Alice stands at y 70 when she sets the main lobby and joins a waiting lobby at y 80, so
        // the y checks tell the two lobbies apart: 80 after joining, 70 after she quits.
        run("tp Alice 100 70 100", "as Alice bw setmainlobby", "as Alice bw join a");
        Player alice = player("Alice");
        Player bob = player("Bob");
        assertEquals(GameMode.ADVENTURE, alice.getGameMode());
        assertEquals(80.0, alice.getLocation().getY());
        assertTrue(sidebar(alice).contains(text("scoreboard.lobby.waiting")));

        // The second player reaches min-players: the countdown starts.
        String out = run("as Bob bw join a", "tick");
        // Alice is told Bob joined with 2 of 2 players. After the single tick, Bob sees the first
        // countdown value, 20 seconds.
        assertTrue(out.contains("[Alice] " + text("arena.player-join", "{player}", "Bob", "{players}", "2", "{max}", "2")), out);
        assertTrue(out.contains("[Bob] " + text("arena.countdown-tick", "{seconds}", "20")), out);
        assertEquals(GameState.STARTING, arena().getState());

        // Leaving drops below it: cancelled, and the leaver is in the main lobby without the board.
        out = run("as Bob bw leave", "tick 40");
        assertTrue(out.contains("[Alice] " + text("arena.countdown-cancelled")), out);
        assertTrue(out.contains("[Bob] " + text("commands.leave.success")), out);
        // Forty ticks after the leave the arena is still LOBBY, so the countdown was stopped and
        // not just interrupted.
        assertEquals(GameState.LOBBY, arena().getState());
        // x 100 is the main lobby set at the start of the test, so Bob was sent there on leaving,
        // back in survival mode.
        assertEquals(100.0, bob.getLocation().getX());
        assertEquals(GameMode.SURVIVAL, bob.getGameMode());
        assertTrue(sidebar(bob).isEmpty());

        // Quitting counts as leaving.
        run("as Bob bw join a", "tick");
        assertEquals(GameState.STARTING, arena().getState());
        // Alice quits the server instead of running /bw leave. The checks that follow are the same
        // as for Bob's leave: the others are told, the countdown stops, and she is no longer
        // mapped to any arena.
        out = run("quit Alice");
        assertTrue(out.contains("[Bob] " + text("arena.player-leave", "{player}", "Alice")), out);
        assertTrue(out.contains("[Bob] " + text("arena.countdown-cancelled")), out);
        assertEquals(GameState.LOBBY, arena().getState());
        assertNull(plugin.getArenaManager().getArenaByPlayer(alice));
        assertEquals(70.0, alice.getLocation().getY());
        // Only Bob is left in the arena.
        assertEquals(1, arena().getPlayerCount());
    }

    /**
     * Each refusal of /bw join. The stand-in has no way to take hrdabedwars.play from a player
     * (ops have all, others the plugin.yml default "true"), so that refusal is not reached here.
     */
    @Test
    void joinRefusals() {
        run(ARENA);
        // Arena b is created but never set up, Carol joins the server without op, and Alice and
        // Bob fill arena a.
        run("as Alice bw create b", "join Carol", "as Alice bw join a", "as Bob bw join a");
        assertTrue(run("as Carol bw join x").contains("[Carol] " + text("arena.join.not-found")));
        assertTrue(run("as Carol bw join b").contains("[Carol] " + text("arena.join.not-ready")));
        // Two teams of one: full while the countdown runs.
        assertTrue(run("as Carol bw join a").contains("[Carol] " + text("arena.join.full")));
        // Bob is refused as already in a game, not because b is unready, so being in a game is
        // checked first.
        assertTrue(run("as Bob bw join b").contains("[Bob] " + text("arena.join.already-in-game")));
        // Forcestart with two players, then Bob leaves; the remaining one-team game is already
        // ENDING, and a new join is refused as already started.
        run("as Alice bw forcestart a", "as Bob bw leave");
        assertEquals(GameState.ENDING, arena().getState());
        assertTrue(run("as Carol bw join a").contains("[Carol] " + text("arena.join.already-started")));
        // Carol never joined an arena, so her leave is refused.
        assertTrue(run("as Carol bw leave").contains("[Carol] " + text("commands.leave.not-in-game")));
        assertEquals(1, arena().getPlayerCount());
    }
}
