/*
 * Covers what happens when players fall and when a team wins. A standing bed means a respawn, and
 * no bed means elimination. The tests also cover the victory sequence, the ending phase and the
 * reset to the lobby, and an admin stop.
 */
package cz.valbenor.hrdaBedwars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import cz.valbenor.hrdaBedwars.game.BlockSnapshot;
import cz.valbenor.hrdaBedwars.game.GameArena;
import cz.valbenor.hrdaBedwars.game.GameState;
import cz.valbenor.hrdaBedwars.game.GameTeam;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** Jobs 19 and 20: death, respawn and elimination; the win, the end and the reset. */
class GameEndTest extends ServerTest {

    private GameArena arena() {
        return plugin.getArenaManager().getArena("a");
    }

    private World world() {
        return host.getServer().getWorlds().get(0);
    }

    private GameTeam team(String name) {
        return arena().getPlayerTeam(player(name));
    }

    /** X of the head half of the player's team bed. */
    private int bedX(String name) {
        return team(name).getBedBlocks().get(0).location().getBlockX();
    }

    private static boolean has(Player player, Material type) {
        // Only storage contents are searched, so armour slots never match.
        return Arrays.stream(player.getInventory().getStorageContents()).anyMatch(i -> i != null && i.getType() == type);
    }

    @Test
    void respawnWithBedEliminationWithout() {
        startGame();
        Player alice = player("Alice");
        GameTeam own = team("Alice");
        // The item shop is found by the value "item" stored under the plugin's shop key.
        int shop = world().getEntities().stream()
                .filter(e -> "item".equals(e.getPersistentDataContainer().get(plugin.getShopKey(), PersistentDataType.STRING)))
                .findFirst().orElseThrow().getEntityId();
        // Pickaxe tiers 1 and 2 from the tools tab.
        run("give Alice iron_ingot 30", "interact Alice " + shop, "click Alice 3", "tick",
                "click Alice 19", "tick", "click Alice 19", "tick", "tp Alice 5 65 5");
        assertEquals(2, own.getPickaxeLevel(alice));

        // A second fatal hit in the same tick starts no second respawn.
        run("damage Alice 5", "damage Alice 20", "damage Alice 20", "tick");
        assertEquals(GameMode.SPECTATOR, alice.getGameMode());
        // Damage to a spectator is cancelled, so health stays 15. 100 ticks cover five countdown
        // seconds.
        String out = run("damage Alice 5", "tick 100");
        assertEquals(15.0, alice.getHealth());
        for (int s = 5; s >= 1; s--) {
            assertTrue(out.contains("[Alice title] " + text("arena.respawn.countdown-title") + " | "
                    + text("arena.respawn.countdown-subtitle", "{seconds}", String.valueOf(s))), out);
        }
        // Exactly five titles appear, one per second from 5 down to 1.
        assertEquals(5, out.split("\\[Alice title] ").length - 1, out);
        assertEquals(GameMode.SPECTATOR, alice.getGameMode());
        // The tick after the countdown brings her back at full health at her team spawn. The
        // pickaxe goes down from level 2 to 1, and the armour is kept.
        assertTrue(run("tick").contains("[Alice title] " + text("arena.respawn.done-title")));
        assertEquals(GameMode.SURVIVAL, alice.getGameMode());
        assertEquals(20.0, alice.getHealth());
        Location spawn = own.getSpawnPoint();
        assertEquals(spawn.getX() + " " + spawn.getZ(), alice.getLocation().getX() + " " + alice.getLocation().getZ());
        assertEquals(1, own.getPickaxeLevel(alice));
        assertTrue(has(alice, Material.WOODEN_PICKAXE) && !has(alice, Material.STONE_PICKAXE));
        assertNotNull(alice.getInventory().getChestplate());

        // Without a bed Bob is out, and his team with him.
        out = run("break Alice " + bedX("Bob") + " 64 0", "damage Bob 30");
        assertTrue(out.contains("[Bob title] " + text("arena.eliminated.title") + " | " + text("arena.eliminated.subtitle")), out);
        assertTrue(arena().isEliminated(player("Bob")));
        assertEquals(GameMode.SPECTATOR, player("Bob").getGameMode());
        assertTrue(out.contains("[Bob title] " + text("arena.game-ended.defeat-title")), out);
    }

    @Test
    void winEndsResetsAndStop() {
        run(ARENA);
        // The main lobby is set at x 100, where Alice stands. The wool at 1 65 0 is a placed
        // block, and the 20 ticks let the generators drop items.
        run("tp Alice 100 70 100", "as Alice bw setmainlobby", "as Alice bw join a", "as Bob bw join a",
                "as Alice bw forcestart a", "give Alice white_wool", "hold Alice 1", "place Alice 1 65 0", "tick 20");
        GameTeam enemy = team("Bob");
        String winner = team("Alice").getName();
        run("break Alice " + bedX("Bob") + " 64 0");
        // Two shop villagers and generator items exist before the end, so the reset has something
        // to clear.
        assertEquals(2, world().getEntitiesByClasses(Villager.class).size());
        assertFalse(world().getEntitiesByClasses(Item.class).isEmpty());

        // Bob leaves: Alice's team is the last one standing.
        String out = run("as Bob bw leave");
        for (String line : plugin.getLangManager().getList("arena.game-ended.broadcast", "{winner}", winner)) {
            // Each broadcast line is compared with its colours stripped and must end its output
            // line.
            assertTrue(out.contains("[Alice] " + ChatColor.stripColor(line) + "\n"), out);
        }
        assertTrue(out.contains("[Alice title] " + text("arena.game-ended.victory-title") + " | "
                + text("arena.game-ended.winner-subtitle", "{team}", winner)), out);
        // Bob is back at the main lobby right after leaving.
        assertEquals(100.0, player("Bob").getLocation().getX());
        // The ending phase lasts 200 ticks: at 199 the arena is still ENDING, and at 200 it is
        // back in LOBBY.
        run("tick 199");
        assertEquals(GameState.ENDING, arena().getState());
        run("tick");
        assertEquals(GameState.LOBBY, arena().getState());
        assertEquals(100.0, player("Alice").getLocation().getX());
        assertEquals(Material.AIR, world().getBlockAt(1, 65, 0).getType());
        // The destroyed bed is restored half by half to its recorded block data.
        for (BlockSnapshot half : enemy.getBedBlocks()) {
            assertEquals(half.data(), half.location().getBlock().getBlockData());
        }
        assertTrue(world().getEntitiesByClasses(Villager.class, Item.class).isEmpty());

        // The next game, stopped by an admin.
        run("as Alice bw join a", "as Bob bw join a", "as Alice bw forcestart a", "give Alice white_wool", "hold Alice 1",
                "place Alice 1 65 0");
        assertTrue(run("as Alice bw stop a").contains("[Alice] " + text("commands.stop.success", "{arena}", "a")));
        assertEquals(GameState.LOBBY, arena().getState());
        // Stopping empties the arena, removes the placed wool and sends Bob back to the main
        // lobby.
        assertEquals(0, arena().getPlayerCount());
        assertEquals(Material.AIR, world().getBlockAt(1, 65, 0).getType());
        assertEquals(100.0, player("Bob").getLocation().getX());
    }
}
