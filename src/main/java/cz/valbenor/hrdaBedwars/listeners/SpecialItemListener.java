/*
 * Applies arena-only rules to special items. Right-clicking a fire charge uses up one charge and
 * launches a non-incendiary fireball tagged with the explosive key. When a tagged fireball
 * explodes, it destroys only blocks the arena manager records as placed, never glass, and drops
 * nothing. Glass bottles are removed one tick after a potion is drunk. Ender pearl teleports that
 * would land outside the arena region are cancelled.
 */
package cz.valbenor.hrdaBedwars.listeners;

import cz.valbenor.hrdaBedwars.HrdaBedwars;
import cz.valbenor.hrdaBedwars.game.GameArena;
import cz.valbenor.hrdaBedwars.game.GameState;
import cz.valbenor.hrdaBedwars.lang.LangManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class SpecialItemListener implements Listener {

    private final HrdaBedwars plugin;
    private final LangManager lang;

    public SpecialItemListener(HrdaBedwars plugin) {
        this.plugin = plugin;
        this.lang = plugin.getLangManager();
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        ItemStack item = event.getItem();
        EquipmentSlot hand = event.getHand();
        // getHand is null for interactions without a hand, and those are skipped.
        if (item == null || item.getType() != Material.FIRE_CHARGE || hand == null) {
            return;
        }

        Player player = event.getPlayer();
        GameArena arena = plugin.getArenaManager().getArenaByPlayer(player);
        if (arena == null) {
            return;
        }

        // Any arena player's fire charge use is cancelled, so the vanilla behaviour never runs,
        // even outside the INGAME state.
        event.setCancelled(true);
        if (arena.getState() != GameState.INGAME || arena.isEliminated(player)) {
            return;
        }

        // The cooldown set below (10 ticks, half a second) throttles repeated launches.
        if (player.hasCooldown(Material.FIRE_CHARGE)) {
            return;
        }

        // The stack is re-read from the inventory slot of the hand used, and that slot is then
        // decremented by one or cleared.
        ItemStack held = player.getInventory().getItem(hand);
        if (held == null || held.getType() != Material.FIRE_CHARGE) {
            return;
        }
        if (held.getAmount() > 1) {
            held.setAmount(held.getAmount() - 1);
            player.getInventory().setItem(hand, held);
        } else {
            player.getInventory().setItem(hand, null);
        }
        player.setCooldown(Material.FIRE_CHARGE, 10);

        Fireball fireball = player.launchProjectile(Fireball.class);
        fireball.setShooter(player);
        fireball.setIsIncendiary(false);
        fireball.setYield(2.0f);
        // This tag is how onExplode tells plugin fireballs apart from any other explosion.
        fireball.getPersistentDataContainer().set(plugin.getExplosiveKey(), PersistentDataType.BYTE, (byte) 1);
    }

    @EventHandler(ignoreCancelled = true)
    public void onExplode(EntityExplodeEvent event) {
        Entity entity = event.getEntity();
        if (!entity.getPersistentDataContainer().has(plugin.getExplosiveKey(), PersistentDataType.BYTE)) {
            return;
        }

        // Map blocks and glass are kept out of the blast list, so only player-placed, non-glass
        // blocks are destroyed.
        event.blockList().removeIf(block ->
                !plugin.getArenaManager().isPlacedBlock(block) || isBlastProof(block.getType()));
        // A yield of 0 makes the destroyed blocks drop no items.
        event.setYield(0.0f);
    }

    private boolean isBlastProof(Material material) {
        // Matches plain glass and every colour of stained glass, for example RED_STAINED_GLASS;
        // panes end in _PANE and are not matched.
        return material == Material.GLASS || material.name().endsWith("_STAINED_GLASS");
    }

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent event) {
        if (event.getItem().getType() != Material.POTION) {
            return;
        }

        Player player = event.getPlayer();
        if (plugin.getArenaManager().getArenaByPlayer(player) == null) {
            return;
        }

        // Deferred one tick so that the bottle returned by drinking is already in the inventory.
        // Every glass bottle stack is removed, not just the new one.
        Bukkit.getScheduler().runTask(plugin, () ->
                player.getInventory().remove(Material.GLASS_BOTTLE));
    }

    @EventHandler(ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        if (event.getCause() != PlayerTeleportEvent.TeleportCause.ENDER_PEARL) {
            return;
        }

        GameArena arena = plugin.getArenaManager().getArenaByPlayer(event.getPlayer());
        if (arena == null) {
            return;
        }

        Location to = event.getTo();
        // Pearls landing inside the arena, or with no destination, are left alone.
        if (to == null || arena.isInsideRegion(to)) {
            return;
        }

        event.setCancelled(true);
        lang.send(event.getPlayer(), "game.pearl.out-of-bounds");
    }
}
