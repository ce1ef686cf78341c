/*
 * Checks the plug-in's start and stop on the console host, and the /bw help and refusals. The
 * first test stops the server after building arena a. It then loads a fresh Console on the same
 * temporary folder, so the saved config is read again, and watches what the first tick does. The
 * second test takes the number of lines in the player and admin help lists from the lang manager
 * and compares printed line counts against them.
 */
package cz.valbenor.hrdaBedwars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import cz.valbenor.hrdaBedwars.commands.SetupCommand;
import host.Console;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Villager;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: start and stop, help and refusals. */
class LifecycleTest extends ServerTest {

    @Test
    void startLoadsArenasATickLaterAndStopClosesThem() throws IOException {
        run(ARENA);
        run("stop");
        // A second start on the same folder, with a shop villager left over from a crash.
        host = new Console(folder.toFile(), line -> { });
        plugin = (HrdaBedwars) host.load(getClass().getClassLoader());
        assertTrue(plugin.getCommand("bw").getExecutor() instanceof SetupCommand);
        var world = host.getServer().getWorlds().get(0);
        // A villager carrying the shop key in its data container but not spawned by any arena; the
        // tick that loads the arenas is expected to remove it.
        var leftover = world.spawn(world.getSpawnLocation().add(-19, 0.5, -4), Villager.class, villager ->
                villager.getPersistentDataContainer().set(plugin.getShopKey(), PersistentDataType.STRING, "item"));
        // The arenas are not loaded during load() itself; only the first tick brings them in.
        assertNull(plugin.getArenaManager().getArena("a"));
        run("tick");
        assertNotNull(plugin.getArenaManager().getArena("a"));
        assertFalse(world.getEntities().contains(leftover));
        // bStats Metrics read its config and added the server id, leaving it disabled.
        YamlConfiguration bStats = YamlConfiguration.loadConfiguration(new File(folder.toFile(), "plugins/bStats/config.yml"));
        assertTrue(bStats.isSet("serverUuid"));
        assertFalse(bStats.getBoolean("enabled", true));

        // Listeners are registered: no damage in the lobby of an arena.
        run("join Bob", "tp Bob 0.5 80 0.5", "as Bob bw join a", "damage Bob 5");
        // Health stays at 20 after 5 damage, which shows the damage listener is registered and Bob
        // counts as being in the arena lobby.
        assertEquals(20.0, player("Bob").getHealth());
        String out = run("stop");
        assertTrue(out.contains("[HrdaBedwars] INFO HrdaBedwars je vypnutý."), out);
        // Stopping takes Bob out of the arena and moves him from the lobby at y 80 down to y 64.
        assertNull(plugin.getArenaManager().getArenaByPlayer(player("Bob")));
        assertEquals(64.0, player("Bob").getLocation().getY());
    }

    @Test
    void helpAndRefusals() {
        int playerHelp = plugin.getLangManager().getList("commands.help.player").size();
        int adminHelp = plugin.getLangManager().getList("commands.help.admin").size();
        String out = run("join Alice op", "join Bob", "as Alice bw");
        assertTrue(out.endsWith("[Alice] " + text("commands.help.footer") + "\n"), out);
        // Alice is op and gets the player lines, the admin lines and the footer. Nothing else is
        // printed, so the line count must match exactly.
        assertEquals(playerHelp + adminHelp + 1, out.lines().count(), out);
        // Bob is not op and sees only the player lines plus the footer.
        assertEquals(playerHelp + 1, run("as Bob bw").lines().count());
        assertTrue(run("as Bob bw create x").contains("[Bob] " + text("commands.no-permission")));
        // The console is refused because the subcommand needs a player.
        assertTrue(run("console bw list").contains("[console] " + text("commands.only-players")));
        // An admin's unknown subcommand gives the help.
        assertTrue(run("as Alice bw nonsense").contains("[Alice] " + text("commands.help.footer")));
    }
}
