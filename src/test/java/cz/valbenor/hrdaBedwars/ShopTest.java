/*
 * Plays the item shop, upgrade shop, heal pool and traps through the console. Players interact
 * with a shop villager found by its data-container tag and click menu slots. The tests then check
 * inventories, potion effects, team state and the printed messages. A tick is run between clicks
 * that change the menu, and resource counts in the inventory show what each purchase cost.
 * upgradesApplyToTheWholeTeam raises the team size to 2 so that a team mate who bought nothing can
 * be checked, and later removed.
 */
package cz.valbenor.hrdaBedwars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import cz.valbenor.hrdaBedwars.game.GameTeam;
import cz.valbenor.hrdaBedwars.game.TrapType;
import cz.valbenor.hrdaBedwars.shop.ShopCatalog;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Jobs 14, 15 and 16: item shop, upgrade shop, heal pool and traps. */
class ShopTest extends ServerTest {

    /**
     * The entity id of the first entity whose shop tag equals type, as the interact command takes
     * it; throws when no such shop exists.
     */
    private int shop(String type) {
        return host.getServer().getWorlds().get(0).getEntities().stream().filter(e -> type.equals(
                e.getPersistentDataContainer().get(plugin.getShopKey(), PersistentDataType.STRING))).findFirst().orElseThrow().getEntityId();
    }

    /**
     * Adds up the stacks of the material in the storage contents only, so worn armour is not
     * counted.
     */
    private int count(String name, Material material) {
        int n = 0;
        for (ItemStack stack : player(name).getInventory().getStorageContents()) {
            n += stack != null && stack.getType() == material ? stack.getAmount() : 0;
        }
        return n;
    }

    /** The amplifier of the player's effect, -1 without it. */
    private int effect(Player player, PotionEffectType type) {
        return player.getActivePotionEffects().stream().filter(e -> e.getType() == type)
                .mapToInt(PotionEffect::getAmplifier).findFirst().orElse(-1);
    }

    private GameTeam team(Player player) {
        return plugin.getArenaManager().getArena("a").getPlayerTeam(player);
    }

    @Test
    void itemShopSellsByCategory() {
        run(ARENA);
        run("as Alice bw join a", "as Alice bw forcestart a");
        String iron = plugin.getLangManager().get("shop.currency.iron");
        // Opening the item shop shows the blocks category first.
        assertTrue(run("interact Alice " + shop("item"), "show Alice").contains("[show] menu \"" + text("shop.menu.title", "{category}", ShopCatalog.Category.BLOCKS.getName())));
        // Slot 19 asks for 4 iron, which Alice does not have yet.
        assertTrue(run("click Alice 19").contains("[Alice] " + text("shop.buy.not-enough-resources", "{amount}", "4", "{currency}", iron)));
        run("give Alice iron_ingot 64", "give Alice gold_ingot 20", "click Alice 19");
        assertEquals(16, count("Alice", Material.RED_WOOL));
        // Slot 1 changes the category, and the tick lets the new menu open before slot 19 is
        // clicked. There a stone sword replaces the wooden one.
        run("click Alice 1", "tick", "click Alice 19");
        assertEquals(0, count("Alice", Material.WOODEN_SWORD));
        assertEquals(1, count("Alice", Material.STONE_SWORD));
        run("click Alice 2", "tick", "click Alice 20");
        // Slot 20 in the next category gives iron boots and leggings, and a further armour buy at
        // 19 is refused.
        assertEquals(Material.IRON_BOOTS, player("Alice").getInventory().getBoots().getType());
        assertEquals(Material.IRON_LEGGINGS, player("Alice").getInventory().getLeggings().getType());
        assertTrue(run("click Alice 19").contains("[Alice] " + text("shop.buy.already-have-armor")));
        // The iron armour took 12 of the 20 gold.
        assertEquals(8, count("Alice", Material.GOLD_INGOT));
        run("click Alice 3", "tick", "click Alice 19", "tick", "click Alice 19", "tick");
        assertEquals(0, count("Alice", Material.WOODEN_PICKAXE));
        assertEquals(1, count("Alice", Material.STONE_PICKAXE));
        // Two pickaxe buys replace wooden with stone and, together with the earlier buys, leave 20
        // iron. The next level asks 30, and the team records level 2.
        assertEquals(20, count("Alice", Material.IRON_INGOT));
        assertTrue(run("click Alice 19").contains("[Alice] " + text("shop.pickaxe.not-enough-resources", "{amount}", "30", "{currency}", iron)));
        assertEquals(2, team(player("Alice")).getPickaxeLevel(player("Alice")));
    }

    @Test
    void upgradesApplyToTheWholeTeam() {
        run(ARENA);
        run("join Carol", "as Alice bw setmaxplayers a 2", "as Alice bw join a", "as Bob bw join a", "as Carol bw join a",
                "as Alice bw forcestart a");
        // Three players go into teams of two, and the team holding two members is the one tested.
        GameTeam team = plugin.getArenaManager().getArena("a").getTeams().stream()
                .filter(t -> t.getMemberCount() == 2).findFirst().orElseThrow();
        List<Player> members = team.getOnlineMembers();
        String buyer = members.get(0).getName();
        Player mate = members.get(1);
        run("give " + buyer + " diamond 64", "interact " + buyer + " " + shop("upgrade"));
        // Each slot is clicked past its limit, so the refusals, the full trap queue and the
        // diamonds left below all follow from this sequence.
        String out = run(List.of(10, 10, 11, 11, 11, 11, 11, 12, 12, 12, 13, 14, 14, 29, 30, 31, 32).stream()
                .map(slot -> "click " + buyer + " " + slot).toArray(String[]::new));
        for (String key : new String[] {"sharpness.already-unlocked", "protection.max-level", "haste.max-level",
                "heal-pool.already-unlocked"}) {
            assertTrue(out.contains("[" + buyer + "] " + text("upgrades." + key)), key);
        }
        // Four trap clicks but the queue holds 3, so the last one is refused.
        assertTrue(out.contains("[" + buyer + "] " + text("upgrades.trap.queue-full", "{max}", "3")));
        assertTrue(out.contains(text("upgrades.protection.name", "{level}", "IV")), out);
        assertTrue(out.contains("[" + mate.getName() + "] " + text("upgrades.buy.team-broadcast", "{upgrade}",
                plugin.getLangManager().get("upgrades.forge.name", "{level}", "I"), "{player}", buyer)), out);
        // 4 + 4+6+8+10 + 2+4 + 2 + 1 + 1+2+4 diamonds.
        assertEquals(16, count(buyer, Material.DIAMOND));
        assertEquals(List.of(TrapType.TRAP, TrapType.COUNTER, TrapType.ALARM), team.getTraps());
        assertEquals(1, team.getForgeLevel());
        assertTrue(team.hasHealPool());
        // The mate's helmet and first slot got the enchantments, although only the buyer paid.
        assertEquals(Map.of(Enchantment.PROTECTION, 4), mate.getInventory().getHelmet().getEnchantments());
        assertEquals(Map.of(Enchantment.SHARPNESS, 1), mate.getInventory().getItem(0).getEnchantments());
        assertEquals(1, effect(mate, PotionEffectType.HASTE));
        Player enemy = player(List.of("Alice", "Bob", "Carol").stream().filter(n -> !team.isMember(player(n))).findFirst().orElseThrow());
        // The haste reaches the buying team only.
        assertEquals(-1, effect(enemy, PotionEffectType.HASTE));
        // Once the mate has left, upgrades, a trap and the lost bed no longer reach him.
        double baseX = team.getSpawnPoint().getX();
        run("as " + mate.getName() + " bw leave", "tp " + enemy.getName() + " " + baseX + " 65 0.5");
        // Forge II and III leave 6 diamonds, IV costs 8; the menu reopened a tick later shows level III.
        out = run("click " + buyer + " 13", "click " + buyer + " 13", "click " + buyer + " 13", "tick 20", "show " + buyer,
                "break " + enemy.getName() + " " + (baseX < 0 ? -24 : 24) + " 64 0");
        assertTrue(out.contains("[" + buyer + " title] " + text("arena.trap.triggered-title")), out);
        assertTrue(out.contains("[" + buyer + " title] " + text("game.bed.destroyed-title")), out);
        // Nothing at all is printed to the mate once he has left.
        assertFalse(out.contains("[" + mate.getName()), out);
        assertEquals(-1, effect(mate, PotionEffectType.HASTE));
        assertTrue(out.contains("[" + buyer + "] " + text("upgrades.buy.not-enough-diamonds", "{amount}", "8")), out);
        // The forge item in the reopened menu shows level 3 of 4.
        assertTrue(out.contains("FURNACE x1 \"" + text("upgrades.menu.forge.name", "{level}", "3", "{max}", "4")), out);
    }

    @Test
    void healPoolAndTrapAtTheBase() {
        startGame();
        // 4 diamonds buy slots 14, 29 and 32, and the team then holds 2 traps.
        run("give Alice diamond 4", "interact Alice " + shop("upgrade"), "click Alice 14", "click Alice 29", "click Alice 32");
        Player alice = player("Alice"), bob = player("Bob");
        GameTeam team = team(alice);
        var base = team.getSpawnPoint();
        run("tick 20");
        // After 20 ticks at the base, Alice has regeneration at amplifier 0 from the heal pool.
        assertEquals(0, effect(alice, PotionEffectType.REGENERATION));
        assertEquals(2, team.getTraps().size());
        // Bob is sent to half the base's x, which counts as inside the base. He gets no
        // regeneration but gets the first trap's blindness and slowness at amplifier 1.
        String out = run("tp Bob " + base.getX() / 2 + " 65 0.5", "tick 20");
        assertEquals(-1, effect(bob, PotionEffectType.REGENERATION));
        assertEquals(0, effect(bob, PotionEffectType.BLINDNESS));
        assertEquals(1, effect(bob, PotionEffectType.SLOWNESS));
        assertTrue(out.contains("[Alice title] " + text("arena.trap.triggered-title") + " | "
                + text("arena.trap.triggered-subtitle", "{player}", "Bob", "{trap}", TrapType.TRAP.getName())), out);
        // Bob, the intruder, is told whose base he entered.
        assertTrue(out.contains("[Bob] " + text("arena.trap.intruder-message", "{team}", team.getName())), out);
        // The next trap waits for the 30 s cooldown; away from the base Alice's regeneration runs out.
        run("tp Alice " + -base.getX() + " 65 0.5", "tick 60");
        assertEquals(-1, effect(alice, PotionEffectType.REGENERATION));
        // Bob is still in the base, but the second trap has not fired, because the cooldown set by
        // the first still has more than 25 seconds to run.
        assertEquals(List.of(TrapType.FATIGUE), team.getTraps());
        assertEquals(-1, effect(bob, PotionEffectType.MINING_FATIGUE));
        assertTrue(team.getTrapCooldownUntil() - System.currentTimeMillis() > 25_000);
    }
}
