/*
 * Turns right-clicks on tagged shop entities into the item shop or team upgrade menu, then handles
 * clicks inside those menus. Purchases follow one path: check limits, take the price through
 * ShopCatalog.take, and only then change the inventory or the team state. A successful buy ends
 * with feedback to the player. Team upgrades also reapply effects to every member still in the
 * arena and broadcast to them. Menus are reopened one tick later through the scheduler, so the
 * refreshed contents appear after the current click event finishes.
 */
package cz.valbenor.hrdaBedwars.listeners;

import cz.valbenor.hrdaBedwars.HrdaBedwars;
import cz.valbenor.hrdaBedwars.game.GameArena;
import cz.valbenor.hrdaBedwars.game.GameState;
import cz.valbenor.hrdaBedwars.game.GameTeam;
import cz.valbenor.hrdaBedwars.game.TrapType;
import cz.valbenor.hrdaBedwars.lang.LangManager;
import cz.valbenor.hrdaBedwars.shop.MenuHolder;
import cz.valbenor.hrdaBedwars.shop.ShopCatalog;
import cz.valbenor.hrdaBedwars.shop.ShopMenu;
import cz.valbenor.hrdaBedwars.shop.UpgradeMenu;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataType;

public class ShopListener implements Listener {

    private final HrdaBedwars plugin;
    private final LangManager lang;

    public ShopListener(HrdaBedwars plugin) {
        this.plugin = plugin;
        this.lang = plugin.getLangManager();
    }

    /**
     * HIGHEST priority runs this handler after lower-priority listeners, so its cancellation of
     * shop interactions is the one that stands.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onShopOpen(PlayerInteractEntityEvent event) {
        Entity clicked = event.getRightClicked();
        // Only entities carrying a string under the shop key count as shops; the stored value
        // picks the menu ("item" or "upgrade").
        String type = clicked.getPersistentDataContainer().get(plugin.getShopKey(), PersistentDataType.STRING);
        if (type == null) {
            return;
        }

        // Cancelled before the hand check, so the entity's default interaction is blocked for both
        // hands. The menu itself opens only once, from the main-hand event.
        event.setCancelled(true);
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        Player player = event.getPlayer();
        GameArena arena = plugin.getArenaManager().getArenaByPlayer(player);
        // Spectators, eliminated players and out-of-game players still have the interaction
        // cancelled, but they get no menu.
        if (arena == null || arena.getState() != GameState.INGAME || arena.isEliminated(player)) {
            return;
        }

        if (type.equals("item")) {
            ShopMenu.open(player, ShopCatalog.Category.BLOCKS, plugin);
        } else if (type.equals("upgrade")) {
            GameTeam team = arena.getPlayerTeam(player);
            if (team != null) {
                UpgradeMenu.open(player, team);
            }
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Dragging would bypass the click handling below, so drags touching a plugin menu are
        // always refused.
        if (event.getInventory().getHolder() instanceof MenuHolder) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof MenuHolder holder)) {
            return;
        }

        // Cancelled before any other check, so no menu item can be taken out, even when the click
        // is ignored afterwards.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        int raw = event.getRawSlot();
        // Raw slots from 0 to size-1 belong to the menu itself; clicks in the player's own
        // inventory fall outside this range and are ignored.
        if (raw < 0 || raw >= event.getInventory().getSize()) {
            return;
        }

        GameArena arena = plugin.getArenaManager().getArenaByPlayer(player);
        GameTeam team = arena == null ? null : arena.getPlayerTeam(player);
        // A player who left the game, or whose game ended, while the menu was open gets it closed
        // instead of buying anything.
        if (arena == null || team == null || arena.getState() != GameState.INGAME) {
            player.closeInventory();
            return;
        }

        if (holder.getType() == MenuHolder.Type.ITEM_SHOP) {
            handleShopClick(player, team, holder, raw);
        } else {
            // Any menu that is not the item shop is treated as the upgrade menu.
            handleUpgradeClick(player, team, raw);
        }
    }

    private void handleShopClick(Player player, GameTeam team, MenuHolder holder, int raw) {
        // Slots 0–8 form the category tab row. The slot index maps directly onto
        // Category.values(); for example, raw 2 opens the third category if there is one.
        if (raw < 9) {
            ShopCatalog.Category[] categories = ShopCatalog.Category.values();
            if (raw < categories.length) {
                reopenShop(player, categories[raw]);
            }
            return;
        }

        ShopCatalog.Category category = holder.getCategory();
        // The pickaxe slot in the tools category is tiered per player, so it is handled apart from
        // the fixed catalog items.
        if (category == ShopCatalog.Category.TOOLS && raw == ShopCatalog.PICKAXE_SLOT) {
            buyPickaxe(player, team);
            return;
        }

        // Null for empty or decorative slots, which makes such clicks do nothing.
        ShopCatalog.ShopItem item = ShopCatalog.find(category, raw);
        if (item != null) {
            buy(player, team, item);
        }
    }

    private void buy(Player player, GameTeam team, ShopCatalog.ShopItem item) {
        PlayerInventory inv = player.getInventory();

        // The armor check runs before payment, so a refused purchase costs nothing.
        if (item.kind() == ShopCatalog.Kind.ARMOR_SET) {
            ItemStack currentBoots = inv.getBoots();
            // Boots stand in for the whole set. With no boots the rank is -1, so any set with rank
            // 0 or higher counts as an improvement.
            int have = currentBoots == null ? -1 : ShopCatalog.armorRank(currentBoots.getType());
            if (have >= ShopCatalog.armorRank(item.material())) {
                lang.send(player, "shop.buy.already-have-armor");
                return;
            }
        }

        if (!ShopCatalog.take(player, item.currency(), item.price())) {
            lang.send(player, "shop.buy.not-enough-resources",
                    "{amount}", String.valueOf(item.price()),
                    "{currency}", ShopCatalog.currencyName(item.currency()));
            return;
        }

        if (item.kind() == ShopCatalog.Kind.ARMOR_SET) {
            // The leggings material comes from the boots name; for example, IRON_BOOTS gives the
            // prefix IRON and then IRON_LEGGINGS.
            String prefix = item.material().name().replace("_BOOTS", "");
            inv.setBoots(ShopCatalog.unbreakable(new ItemStack(item.material())));
            inv.setLeggings(ShopCatalog.unbreakable(new ItemStack(Material.valueOf(prefix + "_LEGGINGS"))));
        } else {
            if (item.material().name().endsWith("_SWORD")) {
                // Inventory.remove drops every wooden sword stack, so the bought sword replaces
                // the starting one.
                inv.remove(Material.WOODEN_SWORD);
            }
            ShopCatalog.give(player, ShopCatalog.createStack(item, team));
        }

        // Upgrades are reapplied after the inventory has changed, so the newly given items are
        // included.
        team.applyUpgrades(player);
        player.updateInventory();
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
        lang.send(player, "shop.buy.success", "{item}", item.name());
    }

    private void buyPickaxe(Player player, GameTeam team) {
        // Pickaxe level is kept per player within the team; a player at level 0 is offered level
        // 1, with its own currency and price.
        int next = team.getPickaxeLevel(player) + 1;
        if (next > ShopCatalog.MAX_PICKAXE_LEVEL) {
            lang.send(player, "shop.pickaxe.max-level");
            return;
        }

        Material currency = ShopCatalog.pickaxeCurrency(next);
        int price = ShopCatalog.pickaxePrice(next);
        if (!ShopCatalog.take(player, currency, price)) {
            lang.send(player, "shop.pickaxe.not-enough-resources",
                    "{amount}", String.valueOf(price),
                    "{currency}", ShopCatalog.currencyName(currency));
            return;
        }

        ShopCatalog.replacePickaxe(player, next);
        team.setPickaxeLevel(player, next);
        player.updateInventory();
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
        lang.send(player, "shop.pickaxe.upgraded", "{level}", String.valueOf(next));

        // The tools page is reopened so the pickaxe slot shows the next tier.
        reopenShop(player, ShopCatalog.Category.TOOLS);
    }

    private void handleUpgradeClick(Player player, GameTeam team, int raw) {
        // Looked up in advance, but used only when the click matched none of the fixed upgrade
        // slots above.
        TrapType trap = UpgradeMenu.trapAt(raw);

        String purchased;
        if (raw == UpgradeMenu.SHARPNESS_SLOT) {
            purchased = buySharpness(player, team);
        } else if (raw == UpgradeMenu.PROTECTION_SLOT) {
            purchased = buyProtection(player, team);
        } else if (raw == UpgradeMenu.HASTE_SLOT) {
            purchased = buyHaste(player, team);
        } else if (raw == UpgradeMenu.FORGE_SLOT) {
            purchased = buyForge(player, team);
        } else if (raw == UpgradeMenu.HEAL_POOL_SLOT) {
            purchased = buyHealPool(player, team);
        } else if (trap != null) {
            purchased = buyTrap(player, team, trap);
        } else {
            return;
        }

        // Null means the purchase was refused; the reason has already been sent to the player.
        if (purchased == null) {
            return;
        }

        announceUpgrade(team, player, purchased);
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
        player.updateInventory();

        // Reopening is deferred to the next tick, so the menu is not replaced inside its own click
        // event. The online check covers a player who quit in between.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (player.isOnline()) {
                UpgradeMenu.open(player, team);
            }
        });
    }

    /**
     * Every team upgrade is paid in diamonds; when take fails the player is told the price and
     * nothing is changed.
     */
    private boolean pay(Player player, int price) {
        if (ShopCatalog.take(player, Material.DIAMOND, price)) {
            return true;
        }
        lang.send(player, "upgrades.buy.not-enough-diamonds", "{amount}", String.valueOf(price));
        return false;
    }

    private String buySharpness(Player player, GameTeam team) {
        // Sharpness has a single tier, so any level above 0 blocks a second purchase.
        if (team.getSharpnessLevel() > 0) {
            lang.send(player, "upgrades.sharpness.already-unlocked");
            return null;
        }
        if (!pay(player, UpgradeMenu.SHARPNESS_PRICE)) {
            return null;
        }
        team.setSharpnessLevel(1);
        return lang.get("upgrades.sharpness.name");
    }

    private String buyProtection(Player player, GameTeam team) {
        // Protection, haste and forge all follow this pattern: level + 1 is checked against the
        // menu's maximum, then priced by level.
        int next = team.getProtectionLevel() + 1;
        if (next > UpgradeMenu.MAX_PROTECTION) {
            lang.send(player, "upgrades.protection.max-level");
            return null;
        }
        if (!pay(player, UpgradeMenu.protectionPrice(next))) {
            return null;
        }
        team.setProtectionLevel(next);
        return lang.get("upgrades.protection.name", "{level}", UpgradeMenu.roman(next));
    }

    private String buyHaste(Player player, GameTeam team) {
        int next = team.getHasteLevel() + 1;
        if (next > UpgradeMenu.MAX_HASTE) {
            lang.send(player, "upgrades.haste.max-level");
            return null;
        }
        if (!pay(player, UpgradeMenu.hastePrice(next))) {
            return null;
        }
        team.setHasteLevel(next);
        return lang.get("upgrades.haste.name", "{level}", UpgradeMenu.roman(next));
    }

    private String buyForge(Player player, GameTeam team) {
        int next = team.getForgeLevel() + 1;
        if (next > UpgradeMenu.MAX_FORGE) {
            lang.send(player, "upgrades.forge.max-level");
            return null;
        }
        if (!pay(player, UpgradeMenu.forgePrice(next))) {
            return null;
        }
        team.setForgeLevel(next);
        return lang.get("upgrades.forge.name", "{level}", UpgradeMenu.roman(next));
    }

    private String buyHealPool(Player player, GameTeam team) {
        if (team.hasHealPool()) {
            lang.send(player, "upgrades.heal-pool.already-unlocked");
            return null;
        }
        if (!pay(player, UpgradeMenu.HEAL_POOL_PRICE)) {
            return null;
        }
        team.setHealPool(true);
        return lang.get("upgrades.heal-pool.name");
    }

    private String buyTrap(Player player, GameTeam team, TrapType trap) {
        // The price depends on how many traps are already queued. For example, with 1 queued,
        // trapPrice(1) is charged and the message reports 2 of MAX_TRAPS.
        int queued = team.getTraps().size();
        if (queued >= UpgradeMenu.MAX_TRAPS) {
            lang.send(player, "upgrades.trap.queue-full", "{max}", String.valueOf(UpgradeMenu.MAX_TRAPS));
            return null;
        }
        if (!pay(player, UpgradeMenu.trapPrice(queued))) {
            return null;
        }
        team.getTraps().add(trap);
        return lang.get("upgrades.trap.name",
                "{trap}", trap.getName(),
                "{queued}", String.valueOf(queued + 1),
                "{max}", String.valueOf(UpgradeMenu.MAX_TRAPS));
    }

    /**
     * Reapplies upgrades to every member still in the arena, including the buyer, so the effects
     * take hold immediately.
     */
    private void announceUpgrade(GameTeam team, Player buyer, String upgradeName) {
        // The arena is looked up from the buyer, and members are checked against it.
        GameArena arena = plugin.getArenaManager().getArenaByPlayer(buyer);
        for (Player member : team.getOnlineMembers()) {
            // Members who left the arena stay in the team, but are no longer part of the game.
            if (!arena.hasPlayer(member)) {
                continue;
            }
            team.applyUpgrades(member);
            lang.send(member, "upgrades.buy.team-broadcast",
                    "{upgrade}", upgradeName, "{player}", buyer.getName());
        }
    }

    /**
     * Runs on the next tick for the same reason as the upgrade menu reopen, and skips players who
     * went offline.
     */
    private void reopenShop(Player player, ShopCatalog.Category category) {
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (player.isOnline()) {
                ShopMenu.open(player, category, plugin);
            }
        });
    }
}
