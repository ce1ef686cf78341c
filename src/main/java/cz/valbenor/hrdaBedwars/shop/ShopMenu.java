/*
 * Builds and opens the six-row item shop inventory for a player who is in an arena and belongs to
 * a team. The top row holds one button per category, the second row is a grey separator, and the
 * chosen category's items appear at their catalog slots. Each entry's icon is the real stack
 * ShopCatalog.createStack would give that team, relabelled with price, description and a buy
 * prompt. In the Tools category the pickaxe slot previews the player's next upgrade tier or shows
 * a barrier at the maximum. The MenuHolder records the shop type and category so the open
 * inventory can be recognised later.
 */
package cz.valbenor.hrdaBedwars.shop;

import cz.valbenor.hrdaBedwars.HrdaBedwars;
import cz.valbenor.hrdaBedwars.game.GameArena;
import cz.valbenor.hrdaBedwars.game.GameTeam;
import cz.valbenor.hrdaBedwars.lang.LangManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Vykreslení nákupního menu hráči.
 */
public final class ShopMenu {

    private ShopMenu() {
    }

    public static void open(Player player, ShopCatalog.Category category, HrdaBedwars plugin) {
        GameArena arena = plugin.getArenaManager().getArenaByPlayer(player);
        // A player outside an arena, or without a team, gets no menu and no message.
        if (arena == null) {
            return;
        }
        GameTeam team = arena.getPlayerTeam(player);
        if (team == null) {
            return;
        }
        LangManager lang = plugin.getLangManager();

        MenuHolder holder = new MenuHolder(MenuHolder.Type.ITEM_SHOP, category);
        Inventory inv = Bukkit.createInventory(holder, 54, lang.get("shop.menu.title", "{category}", category.getName()));
        // The holder has to exist before createInventory, so the inventory is attached to it
        // afterwards.
        holder.setInventory(inv);

        // Horní lišta: přepínání kategorií
        for (ShopCatalog.Category c : ShopCatalog.Category.values()) {
            inv.setItem(c.getSlot(), createItem(c.getIcon(), c.getColor() + c.getName(),
                    c == category ? lang.get("shop.menu.category-selected") : lang.get("shop.menu.category-select")));
        }
        for (int i = 9; i < 18; i++) {
            inv.setItem(i, createItem(Material.GRAY_STAINED_GLASS_PANE, " "));
        }

        // Položky kategorie
        for (ShopCatalog.ShopItem item : ShopCatalog.getItems(category)) {
            ItemStack icon = ShopCatalog.createStack(item, team);
            // Icons are built per team, so wool and glass show the viewer's colour. decorate
            // replaces any name set by createStack.
            inv.setItem(item.slot(), decorate(lang, icon, item.name(), item.currency(), item.price(), item.description()));
        }

        // Nástroje: upgradovatelný krumpáč
        if (category == ShopCatalog.Category.TOOLS) {
            int level = team.getPickaxeLevel(player);
            // For example, a player at level 2 sees an iron pickaxe for 30 iron. At level 4, next
            // is 5 and the barrier is shown instead.
            int next = level + 1;
            if (next <= ShopCatalog.MAX_PICKAXE_LEVEL) {
                ItemStack preview = new ItemStack(ShopCatalog.pickaxeMaterial(next));
                inv.setItem(ShopCatalog.PICKAXE_SLOT, decorate(lang, preview,
                        lang.get("shop.menu.pickaxe.name", "{level}", String.valueOf(next)),
                        ShopCatalog.pickaxeCurrency(next), ShopCatalog.pickaxePrice(next),
                        lang.get("shop.menu.pickaxe.description")));
            } else {
                inv.setItem(ShopCatalog.PICKAXE_SLOT, createItem(Material.BARRIER,
                        lang.get("shop.menu.pickaxe.max-name"), lang.get("shop.menu.pickaxe.max-lore")));
            }
        }

        player.openInventory(inv);
    }

    private static ItemStack decorate(LangManager lang, ItemStack stack, String name,
                                      Material currency, int price, String description) {
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            List<String> lore = new ArrayList<>();
            // Lore order is the price line, then the description only when non-empty (several
            // catalog entries have ""), then the buy prompt.
            lore.add(lang.get("shop.menu.price", "{amount}", String.valueOf(price),
                    "{currency}", ShopCatalog.currencyName(currency)));
            if (description != null && !description.isEmpty()) {
                lore.add(description);
            }
            lore.add(lang.get("shop.menu.click-to-buy"));
            meta.setLore(lore);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    private static ItemStack createItem(Material material, String name, String... lore) {
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            // With no lore arguments the item keeps its default lore.
            if (lore.length > 0) {
                meta.setLore(List.of(lore));
            }
            stack.setItemMeta(meta);
        }
        return stack;
    }
}
