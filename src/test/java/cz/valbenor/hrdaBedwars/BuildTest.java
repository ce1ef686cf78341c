/*
 * Checks the building rules, bed breaking and special items during a game by running text commands
 * through run. The output carries messages as "[player] text" and titles as "[player title] title
 * | subtitle". The helpers read block types in the first world, count entities by class and return
 * the stack in the selected hotbar slot.
 */
package cz.valbenor.hrdaBedwars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.valbenor.hrdaBedwars.game.GameArena;
import cz.valbenor.hrdaBedwars.game.GameTeam;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Jobs 17, 18 and 21: building rules, beds and special items in a running game. */
class BuildTest extends ServerTest {

    private GameArena arena() {
        return plugin.getArenaManager().getArena("a");
    }

    private Material type(int x, int y, int z) {
        return host.getServer().getWorlds().get(0).getBlockAt(x, y, z).getType();
    }

    private long count(Class<?> type) {
        return host.getServer().getWorlds().get(0).getEntitiesByClasses(type).size();
    }

    private ItemStack held(String name) {
        // The stack in the selected hotbar slot; it is null once that slot has been used up, which
        // the fireball and potion checks rely on.
        return player(name).getInventory().getItem(player(name).getInventory().getHeldItemSlot());
    }

    @Test
    void placeBreakAndTnt() {
        startGame();
        // At game start slot 0 holds the wooden sword, so the wool goes to slot 1 and the TNT to
        // slot 2.
        run("setblock 0 64 0 stone", "setblock 5 64 5 stone", "give Alice white_wool 3", "give Alice tnt", "hold Alice 1");
        // The region ends at x 30.
        String out = run("place Alice 30 65 0", "place Alice 31 65 0", "place Alice 5 65 6");
        assertTrue(out.contains("[Alice] " + text("game.build.outside-region")), out);
        assertEquals(Material.WHITE_WOOL, type(30, 65, 0));
        assertEquals(Material.AIR, type(31, 65, 0));
        // Only x 31 is refused, so two of the three wool are placed and one is left in hand.
        assertEquals(1, held("Alice").getAmount());
        assertTrue(arena().isPlacedBlock(host.getServer().getWorlds().get(0).getBlockAt(30, 65, 0)));

        // The recorded wool at x 30 breaks. The stone set by command at 0 64 0 was never recorded,
        // so breaking it is refused.
        out = run("break Alice 30 65 0", "break Alice 0 64 0");
        assertTrue(out.contains("[Alice] " + text("game.build.not-placed")), out);
        assertEquals(Material.AIR, type(30, 65, 0));
        assertEquals(Material.STONE, type(0, 64, 0));

        // TNT is lit at once; after the fuse it takes the placed wool, not the map's stone.
        run("hold Alice 2", "place Alice 5 65 5");
        assertEquals(Material.AIR, type(5, 65, 5));
        assertEquals(1, count(TNTPrimed.class));
        // After 79 ticks the wool still stands, and the next tick removes the TNT and the wool,
        // matching the usual 80-tick fuse.
        run("tick 79");
        assertEquals(Material.WHITE_WOOL, type(5, 65, 6));
        run("tick");
        assertEquals(0, count(TNTPrimed.class));
        assertEquals(Material.AIR, type(5, 65, 6));
        assertEquals(Material.STONE, type(5, 64, 5));
    }

    @Test
    void enemyBedBrokenOwnBedKept() {
        startGame();
        GameTeam own = arena().getPlayerTeam(player("Alice"));
        GameTeam enemy = arena().getPlayerTeam(player("Bob"));
        // Only the x of each team's first bed block is read; the test relies on both beds lying at
        // y 64, z 0.
        int ownX = own.getBedBlocks().get(0).location().getBlockX();
        int enemyX = enemy.getBedBlocks().get(0).location().getBlockX();

        assertTrue(run("break Alice " + ownX + " 64 0").contains("[Alice] " + text("game.bed.own-bed")));
        assertTrue(type(ownX, 64, 0).name().endsWith("_BED") && own.isBedAlive());

        String out = run("break Alice " + enemyX + " 64 0");
        String name = ChatColor.stripColor(enemy.getName());
        assertTrue(out.contains("[Bob] " + text("game.bed.destroyed", "{team}", name, "{player}", "Alice")), out);
        assertTrue(out.contains("[Bob title] " + text("game.bed.destroyed-title") + " | "
                + text("game.bed.destroyed-subtitle", "{player}", "Alice")), out);
        assertFalse(enemy.isBedAlive());
        // Both halves are gone.
        assertEquals(Material.AIR, type(enemyX, 64, 0));
        // The other half lies one block closer to the centre, at x minus the sign of x, so 24
        // gives 23 and -24 gives -23.
        assertEquals(Material.AIR, type(enemyX - Integer.signum(enemyX), 64, 0));
        // The sidebar is compared with colours stripped. The enemy entry now shows the alive
        // status with a count of 1, and its marker is empty because the entry is not Alice's team.
        assertTrue(player("Alice").getScoreboard().getSidebar().stream().map(ChatColor::stripColor).toList().contains(
                text("scoreboard.game.team-entry", "{team}", name, "{status}", text("scoreboard.game.status-alive", "{count}", "1"), "{you}", "")));

        // Where a destroyed bed stood, a placed block is an ordinary one: no second "destroyed",
        // and its team may break it too.
        run("give Alice white_wool 2", "hold Alice 1", "place Alice " + enemyX + " 64 0", "give Bob white_wool", "hold Bob 1",
                "place Bob " + enemyX + " 65 0");
        out = run("break Alice " + enemyX + " 64 0", "break Bob " + enemyX + " 65 0");
        // Empty output means that neither break sent a message or a broadcast.
        assertEquals("", out);
        assertEquals(Material.AIR, type(enemyX, 64, 0));
        assertEquals(Material.AIR, type(enemyX, 65, 0));
    }

    @Test
    void onlyPlayersInARunningGameAreBound() {
        run(ARENA);
        // An admin outside any arena edits the map freely.
        run("give Alice stone", "hold Alice 0", "place Alice 40 65 0", "setblock 0 64 0 stone", "break Alice 0 64 0");
        assertEquals(Material.STONE, type(40, 65, 0));
        assertEquals(Material.AIR, type(0, 64, 0));
        // In the waiting lobby nothing is built, broken or thrown.
        run("setblock 0 64 0 stone", "as Bob bw join a", "give Bob white_wool", "give Bob fire_charge", "hold Bob 0",
                "place Bob 1 65 0", "break Bob 0 64 0", "hold Bob 1", "use Bob");
        assertEquals(Material.AIR, type(1, 65, 0));
        assertEquals(Material.STONE, type(0, 64, 0));
        assertEquals(0, count(Fireball.class));
        // The fire charge is still in hand, so the refused use consumed nothing.
        assertEquals(1, held("Bob").getAmount());
    }

    @Test
    void fireballPotionAndPearl() {
        startGame();
        // Yaw -90 faces positive x. The slots after the sword are 1 fire charges, 2 wool, 3 glass
        // and 4 potion, which puts wool at 4 66 0 with glass above it and map stone behind it.
        run("tp Alice 0.5 65 0.5 -90 0", "setblock 5 66 0 stone", "give Alice fire_charge 2", "give Alice white_wool",
                "give Alice glass", "give Alice potion", "hold Alice 2", "place Alice 4 66 0", "hold Alice 3", "place Alice 4 67 0");
        // One charge per use and a cooldown of 10 ticks.
        run("hold Alice 1", "use Alice", "use Alice");
        // The second use falls inside the cooldown, so only one charge is spent and one fireball
        // flies.
        assertEquals(1, held("Alice").getAmount());
        assertEquals(1, count(Fireball.class));
        run("tick 9");
        assertEquals(0, count(Fireball.class));
        assertEquals(Material.AIR, type(4, 66, 0));
        assertEquals(Material.GLASS, type(4, 67, 0));
        assertEquals(Material.STONE, type(5, 66, 0));
        assertTrue(host.getServer().getWorlds().get(0).getEntitiesByClasses(Item.class).stream()
                .allMatch(item -> ((Item) item).getItemStack().getType() == Material.IRON_INGOT));
        // Only 9 ticks have passed since the first throw, so this use is still refused. After one
        // more tick, the 10-tick cooldown is over.
        run("use Alice");
        assertEquals(0, count(Fireball.class));
        run("tick", "use Alice");
        assertEquals(1, count(Fireball.class));
        assertNull(held("Alice"));

        // The empty bottle goes a tick after drinking.
        run("hold Alice 4", "drink Alice");
        assertEquals(Material.GLASS_BOTTLE, held("Alice").getType());
        run("tick");
        assertNull(held("Alice"));

        // x 40 lies outside the region, so the pearl is refused and Alice stays at 0.5. x 10 lies
        // inside it and the teleport goes through.
        assertTrue(run("pearl Alice 40 65 0").contains("[Alice] " + text("game.pearl.out-of-bounds")));
        assertEquals(0.5, player("Alice").getLocation().getX());
        run("pearl Alice 10 65 0");
        assertEquals(10.0, player("Alice").getLocation().getX());
    }
}
