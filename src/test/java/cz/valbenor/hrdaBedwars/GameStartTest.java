/*
 * Checks starting a game by forcestart and by countdown, and the generators' output over time with
 * and without Forge, up to their cap. It also checks the sidebar in the lobby, during the
 * countdown and in the game. setConfig writes values into config.yml and reloads the plugin, so a
 * test can change settings halfway through.
 */
package cz.valbenor.hrdaBedwars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;

import cz.valbenor.hrdaBedwars.game.GameArena;
import cz.valbenor.hrdaBedwars.game.GameState;
import cz.valbenor.hrdaBedwars.game.GameTeam;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** Jobs 12, 13 and 22: game start, resource generators, sidebar. */
class GameStartTest extends ServerTest {

    private GameArena arena() {
        return plugin.getArenaManager().getArena("a");
    }

    private void setConfig(String... pairs) throws IOException {
        YamlConfiguration config = config();
        for (int i = 0; i < pairs.length; i += 2) {
            // Values made only of digits are stored as integers and others as strings, so "3"
            // becomes 3 and "&eweb.cz" stays text.
            config.set(pairs[i], pairs[i + 1].matches("\\d+") ? Integer.parseInt(pairs[i + 1]) : pairs[i + 1]);
        }
        config.save(new File(plugin.getDataFolder(), "config.yml"));
        run("as Alice bw reload");
    }

    private long lying(Material material) {
        return host.getServer().getWorlds().get(0).getEntities().stream()
                .filter(e -> e instanceof Item item && item.getItemStack().getType() == material).count();
    }

    private int upgradeShop() {
        return host.getServer().getWorlds().get(0).getEntities().stream().filter(e -> "upgrade".equals(
                e.getPersistentDataContainer().get(plugin.getShopKey(), PersistentDataType.STRING))).findFirst().orElseThrow().getEntityId();
    }

    private List<String> sidebar(String name) {
        // Keeps only the sidebar lines of the show output and cuts off the 15-character prefix
        // "[show] sidebar ".
        return run("show " + name).lines().filter(l -> l.startsWith("[show] sidebar ")).map(l -> l.substring(15)).toList();
    }

    @Test
    void forcestartAndCountdownStartTheGame() throws IOException {
        run(ARENA);
        // Nobody has joined yet, so forcestart fails.
        assertTrue(run("as Alice bw forcestart a").contains("[Alice] " + text("commands.forcestart.failed")));
        String out = run("as Alice bw join a", "as Bob bw join a", "as Alice bw forcestart a");
        assertTrue(out.contains("[Alice] " + text("commands.forcestart.success", "{arena}", "a")), out);
        assertEquals(GameState.INGAME, arena().getState());
        for (GameTeam team : arena().getTeams()) {
            var member = team.getOnlineMembers();
            assertEquals(1, member.size());
            assertEquals(team.getSpawnPoint().toString(), member.get(0).getLocation().toString());
            assertTrue(out.contains("[" + member.get(0).getName() + "] " + text("arena.team-assigned", "{team}", team.getName())));
        }
        var shops = host.getServer().getWorlds().get(0).getEntities().stream()
                .map(e -> e.getPersistentDataContainer().get(plugin.getShopKey(), PersistentDataType.STRING)).toList();
        // The world holds exactly two tagged entities, the item shop and then the upgrade shop.
        assertEquals(List.of("item", "upgrade"), shops);
        assertTrue(run("as Alice bw forcestart a").contains("[Alice] " + text("commands.forcestart.failed")));
        // The countdown that Bob's join started was cancelled.
        assertFalse(run("tick 400").contains(text("arena.countdown-tick", "{seconds}", "1")));

        // Alone by the countdown, with min-players 1 and countdown 3 from config.yml.
        run("as Alice bw stop a");
        setConfig("settings.min-players", "1", "settings.countdown", "3");
        // A countdown of 3 is 60 ticks: after 60 the arena is still STARTING, and one more tick
        // starts the game.
        run("as Alice bw join a", "tick 60");
        assertEquals(GameState.STARTING, arena().getState());
        run("tick");
        assertEquals(GameState.INGAME, arena().getState());
        String show = run("show Alice");
        assertTrue(show.contains("at world -20.5 65.0 0.5 0.0 0.0 SURVIVAL"), show);
        assertTrue(show.contains("slot 0: WOODEN_SWORD x1 unbreakable"), show);
        for (String piece : new String[] {"BOOTS", "LEGGINGS", "CHESTPLATE", "HELMET"}) {
            assertTrue(show.contains("LEATHER_" + piece + " x1 unbreakable #B02E26"), show);
        }
        // Blue got nobody: its bed is gone, red's stays.
        assertTrue(run("block 24 64 0", "block 23 64 0").equals("[block] minecraft:air\n[block] minecraft:air\n"));
        assertTrue(run("block -24 64 0").contains("red_bed"));
    }

    @Test
    void generatorsDropByIntervalForgeAndCap() {
        run(ARENA);
        run("as Alice bw join a", "as Alice bw forcestart a", "tick 200");
        // 200 ticks are 10 seconds, and at one ingot per second they give 10 ingots.
        assertEquals(10, lying(Material.IRON_INGOT));
        // Forge I of red, the owner of the iron generator: 1.5 ingots a second, also at interval 1 s.
        run("give Alice diamond 2", "interact Alice " + upgradeShop(), "click Alice 13", "tick 200");
        // With Forge I, 10 seconds at 1.5 add 15 ingots, from 10 to 25.
        assertEquals(25, lying(Material.IRON_INGOT));
        assertEquals(0, lying(Material.DIAMOND));
        run("tick 400");
        // 30 more seconds at 1.5 would reach 70, so 48 shows that the nearby cap stopped further
        // drops.
        assertEquals(48, lying(Material.IRON_INGOT));
        // The diamond generator has no owner: one diamond per 30 s, at most 4 lying.
        assertEquals(1, lying(Material.DIAMOND));
        run("tick 2400");
        // After 30 seconds one diamond lies there. 120 more seconds would add four and give 5, but
        // the cap holds it at 4.
        assertEquals(4, lying(Material.DIAMOND));
    }

    @Test
    void sidebarInLobbyCountdownAndGame() throws IOException {
        run(ARENA);
        run("as Alice bw join a");
        String title = text("scoreboard.title"), map = text("scoreboard.lobby.map", "{arena}", "a");
        // The blank lines use one, two and three spaces, so every sidebar line differs from the
        // others.
        assertEquals(List.of(title, " ", map, text("scoreboard.lobby.players", "{players}", "1", "{max}", "2"), "  ",
                text("scoreboard.lobby.waiting"), "   ", text("scoreboard.footer")), sidebar("Alice"));
        // The footer's &e is translated and then stripped for the comparison, which leaves web.cz.
        setConfig("scoreboard.footer", "&eweb.cz");
        run("as Bob bw join a", "tick 21");
        assertEquals(List.of(title, " ", map, text("scoreboard.lobby.players", "{players}", "2", "{max}", "2"), "  ",
                text("scoreboard.lobby.starting", "{seconds}", "19"), "   ", "web.cz"), sidebar("Bob"));
        run("as Alice bw forcestart a");
        GameTeam[] teams = arena().getTeams().toArray(new GameTeam[0]);
        String you = text("scoreboard.game.you");
        String[] entries = new String[2];
        for (int i = 0; i < 2; i++) {
            entries[i] = text("scoreboard.game.team-entry", "{team}", teams[i].getName(),
                    "{status}", text("scoreboard.game.status-bed"), "{you}", teams[i].isMember(player("Alice")) ? you : "");
        }
        // In game the sidebar shows the title, a blank line, one entry per team with the bed
        // status and Alice's marker on her own team, a blank line and the footer.
        assertEquals(List.of(title, " ", entries[0], entries[1], "   ", "web.cz"), sidebar("Alice"));
    }
}
