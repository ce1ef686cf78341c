/*
 * Base class for the plug-in tests. Each test gets a fresh temporary folder and a Console host
 * that loads HrdaBedwars from the test classpath. One tick then runs before the test body so the
 * work done a tick after start is finished. Tests drive everything through run(), which feeds
 * console lines and collects what they print. They compare the output with lang texts from text()
 * and with config() read back from disk. stopServer stops whichever host is current, including one
 * a test put in its place.
 */
package cz.valbenor.hrdaBedwars;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import host.Console;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a temporary folder with the plug-in from the classpath, the way
 * the server loads it, and drives it through its console.
 */
public abstract class ServerTest {

    /**
     * Sets up arena "a" as op Alice: waiting lobby, region (-30 60 -30)..(30 100 30), team red
     * (spawn -20.5 65 0.5, bed at x -24/-23) and blue (spawn 20.5 65 0.5, bed at x 24/23), an iron
     * generator at the red base, a diamond one in the middle, and both shops at the red base.
     */
    protected static final String[] ARENA = {
        "join Alice op", "join Bob", "as Alice bw create a",
        "tp Alice 0.5 80 0.5", "as Alice bw setwaitinglobby a",
        "tp Alice -30 60 -30", "as Alice bw setpos a 1", "tp Alice 30 100 30", "as Alice bw setpos a 2",
        "tp Alice -20.5 65 0.5", "as Alice bw setteampoint a red spawn",
        "setblock -24 64 0 red_bed[facing=west,part=head]", "setblock -23 64 0 red_bed[facing=west,part=foot]",
        "tp Alice -23.5 65 0.5 0 90", "as Alice bw setteampoint a red bed",
        "tp Alice 20.5 65 0.5", "as Alice bw setteampoint a blue spawn",
        "setblock 24 64 0 blue_bed[facing=east,part=head]", "setblock 23 64 0 blue_bed[facing=east,part=foot]",
        "tp Alice 23.5 65 0.5 0 90", "as Alice bw setteampoint a blue bed",
        "tp Alice -20.5 65 3.5", "as Alice bw setgen a iron", "tp Alice 0.5 65 10.5", "as Alice bw setgen a diamond",
        "tp Alice -18.5 65 -3.5 90 0", "as Alice bw setshop a item", "tp Alice -18.5 65 5.5", "as Alice bw setshop a upgrade",
    };

    /**
     * JUnit gives each test its own new directory, so no config.yml or lang.yml carries over
     * between tests.
     */
    @TempDir
    protected Path folder;
    protected Console host;
    protected HrdaBedwars plugin;

    @BeforeEach
    void startServer() throws IOException {
        // Anything the host prints outside run() goes to this handler, which does nothing with it.
        host = new Console(folder.toFile(), line -> { });
        plugin = (HrdaBedwars) host.load(getClass().getClassLoader());
        // Arenas load one tick after start, so this tick makes them available to every test.
        run("tick");
    }

    @AfterEach
    void stopServer() {
        run("stop");
    }

    /** Runs console lines and returns what they printed; an exception anywhere fails the test. */
    protected String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            for (String printed : host.run(line)) {
                // Any line the host prints as an error, such as for a thrown exception, fails the
                // test at once with that line as the message.
                assertFalse(printed.startsWith("[host] error"), printed);
                out.append(printed).append('\n');
            }
        }
        return out.toString();
    }

    /** Arena "a" set up, Alice and Bob in it and the game started by forcestart. */
    protected void startGame() {
        run(ARENA);
        // Forcestart begins the game with one player on each of the two teams.
        run("as Alice bw join a", "as Bob bw join a", "as Alice bw forcestart a");
    }

    /** A lang.yml text as the console prints it; a bare key fails the test. */
    protected String text(String key, String... placeholders) {
        String text = plugin.getLangManager().get(key, placeholders);
        // The lang manager returns the key itself for a missing entry, as SetupCommandTest shows
        // with "nope", so equality with the key means the key is missing.
        assertNotEquals(key, text, "missing lang key");
        // Colours are stripped because the console output these strings are compared with carries
        // none.
        return ChatColor.stripColor(text);
    }

    protected Player player(String name) {
        return host.getServer().getPlayersByName().get(name);
    }

    /** config.yml as it is on disk. */
    protected YamlConfiguration config() {
        // Read from disk on every call, so it shows what the commands saved rather than what the
        // plug-in holds in memory.
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
    }
}
