/*
 * Builds and opens a 45-slot team-upgrades chest menu for one player, with each item's name, price
 * and status taken from the team's current levels, owned upgrades and trap queue. open fills every
 * slot with a glass pane, then overwrites the upgrade, trap-info and trap slots with items built
 * by upgradeItem and createItem. The slot constants, price formulas and trapAt are public and
 * static, so a slot can be mapped back to its upgrade and price using the same values the menu
 * displays.
 */
package cz.valbenor.hrdaBedwars.shop;

import cz.valbenor.hrdaBedwars.HrdaBedwars;
import cz.valbenor.hrdaBedwars.game.GameTeam;
import cz.valbenor.hrdaBedwars.game.TrapType;
import cz.valbenor.hrdaBedwars.lang.LangManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The team-upgrades menu: Sharpness, Protection, Haste, Forge and the Heal Pool
 * in the upper row, an info item about the trap queue and the purchasable
 * traps below it.
 */
public final class UpgradeMenu {

    /**
     * Slots sit in a 9-wide grid: 10–14 are columns 1–5 of the second row, 22 is the centre of the
     * third row (2*9+4) and 29 is column 2 of the fourth row.
     */
    public static final int SHARPNESS_SLOT = 10;
    public static final int PROTECTION_SLOT = 11;
    public static final int HASTE_SLOT = 12;
    public static final int FORGE_SLOT = 13;
    public static final int HEAL_POOL_SLOT = 14;
    public static final int TRAP_INFO_SLOT = 22;
    /**
     * Traps go at 29 + ordinal, so with 45 slots TrapType can have at most 16 constants before a
     * slot index runs past the inventory.
     */
    public static final int TRAP_FIRST_SLOT = 29;

    public static final int SHARPNESS_PRICE = 4;
    /** Level cap of the Protection upgrade. */
    public static final int MAX_PROTECTION = 4;
    public static final int MAX_HASTE = 2;
    public static final int MAX_FORGE = 4;
    public static final int HEAL_POOL_PRICE = 1;
    /**
     * With trapPrice this caps the queue at three traps, costing 1, 2 and 4.
     */
    public static final int MAX_TRAPS = 3;

    private UpgradeMenu() {
    }

    /** Price of upgrading to the given Protection level: 4-6-8-10. */
    public static int protectionPrice(int nextLevel) {
        // Called with the current level + 1, so level 0 pays (1+1)*2 = 4 and level 3 pays (4+1)*2
        // = 10.
        return (nextLevel + 1) * 2;
    }

    /** Price of upgrading to the given Haste level: 2-4. */
    public static int hastePrice(int nextLevel) {
        // Haste 0 pays 1*2 = 2 and Haste 1 pays 2*2 = 4; open never calls it at the cap.
        return nextLevel * 2;
    }

    /** Price of upgrading to the given Forge level: 2-4-6-8. */
    public static int forgePrice(int nextLevel) {
        return nextLevel * 2;
    }

    /** Price of the trap for the given queue size: 1->2->4. */
    public static int trapPrice(int queueSize) {
        // Doubles per queued trap: size 0 gives 1<<0 = 1, size 2 gives 1<<2 = 4; open shows no
        // price once the size reaches MAX_TRAPS.
        return 1 << queueSize;
    }

    /** Trap for the given menu slot (null for filler/foreign slot). */
    public static TrapType trapAt(int slot) {
        // Inverse of the placement in open: slot 29 gives index 0, the first constant; slots below
        // 29 go negative and slots past the last constant fall outside the array, and both return
        // null.
        int index = slot - TRAP_FIRST_SLOT;
        TrapType[] all = TrapType.values();
        return index >= 0 && index < all.length ? all[index] : null;
    }

    /**
     * Only levels 1–4 get numerals; 0, negatives and 5+ fall back to plain digits.
     */
    public static String roman(int level) {
        return switch (level) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            default -> String.valueOf(level);
        };
    }

    public static void open(Player player, GameTeam team) {
        LangManager lang = JavaPlugin.getPlugin(HrdaBedwars.class).getLangManager();
        // The holder is made first because createInventory needs it, and gets the inventory
        // afterwards; its UPGRADES type marks which menu this inventory is.
        MenuHolder holder = new MenuHolder(MenuHolder.Type.UPGRADES, null);
        Inventory inv = Bukkit.createInventory(holder, 45, lang.get("upgrades.menu.title"));
        holder.setInventory(inv);

        // Every slot gets the same pane first, so the later setItem calls only replace the slots
        // that carry content.
        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler);
        }

        // Sharpness is a binary upgrade
        boolean sharpnessOwned = team.getSharpnessLevel() > 0;
        inv.setItem(SHARPNESS_SLOT, upgradeItem(lang, Material.IRON_SWORD,
                lang.get("upgrades.menu.sharpness.name"), !sharpnessOwned,
                sharpnessOwned
                        ? lang.get("upgrades.menu.purchased")
                        : priceLine(lang, SHARPNESS_PRICE),
                lang.get("upgrades.menu.sharpness.description")));

        // Protection and Haste are level-based - the item shows the current
        // level and the price of the next one
        int protection = team.getProtectionLevel();
        // Using >= means any level at or above the cap counts as maxed, so no price past the last
        // tier is ever shown.
        boolean protectionMax = protection >= MAX_PROTECTION;
        inv.setItem(PROTECTION_SLOT, upgradeItem(lang, Material.IRON_CHESTPLATE,
                lang.get("upgrades.menu.protection.name",
                        "{level}", String.valueOf(protection),
                        "{max}", String.valueOf(MAX_PROTECTION)),
                !protectionMax,
                protectionMax
                        ? lang.get("upgrades.menu.max-level")
                        : priceLine(lang, protectionPrice(protection + 1)),
                lang.get("upgrades.menu.protection.description")));

        int haste = team.getHasteLevel();
        boolean hasteMax = haste >= MAX_HASTE;
        inv.setItem(HASTE_SLOT, upgradeItem(lang, Material.GOLDEN_PICKAXE,
                lang.get("upgrades.menu.haste.name",
                        "{level}", String.valueOf(haste),
                        "{max}", String.valueOf(MAX_HASTE)),
                !hasteMax,
                hasteMax
                        ? lang.get("upgrades.menu.max-level")
                        : priceLine(lang, hastePrice(haste + 1)),
                lang.get("upgrades.menu.haste.description",
                        "{roman}", roman(Math.min(haste + 1, MAX_HASTE)))));

        int forge = team.getForgeLevel();
        boolean forgeMax = forge >= MAX_FORGE;
        // The lore shows the current forge bonus and, unless maxed, the next one
        List<String> forgeLore = new ArrayList<>(lang.getList("upgrades.menu.forge.description"));
        // The bonus is shown as a whole percent; a multiplier of 1.25 would read 25.
        forgeLore.add(lang.get("upgrades.menu.forge.current",
                "{percent}", String.valueOf(percent(GameTeam.forgeMultiplier(forge)))));
        if (!forgeMax) {
            forgeLore.add(lang.get("upgrades.menu.forge.next",
                    "{percent}", String.valueOf(percent(GameTeam.forgeMultiplier(forge + 1)))));
        }
        inv.setItem(FORGE_SLOT, upgradeItem(lang, Material.FURNACE,
                lang.get("upgrades.menu.forge.name",
                        "{level}", String.valueOf(forge),
                        "{max}", String.valueOf(MAX_FORGE)),
                !forgeMax,
                forgeMax
                        ? lang.get("upgrades.menu.max-level")
                        : priceLine(lang, forgePrice(forge + 1)),
                forgeLore.toArray(new String[0])));

        // Heal Pool is a binary one-time upgrade
        boolean healPoolOwned = team.hasHealPool();
        inv.setItem(HEAL_POOL_SLOT, upgradeItem(lang, Material.BEACON,
                lang.get("upgrades.menu.heal-pool.name"), !healPoolOwned,
                healPoolOwned
                        ? lang.get("upgrades.menu.purchased")
                        : priceLine(lang, HEAL_POOL_PRICE),
                lang.get("upgrades.menu.heal-pool.description")));

        // The filled queue outlined in an info item above the traps
        List<TrapType> queue = team.getTraps();
        List<String> infoLore = new ArrayList<>(lang.getList("upgrades.menu.traps-info.description"));
        infoLore.add(lang.get("upgrades.menu.traps-info.queue-count",
                "{count}", String.valueOf(queue.size()),
                "{max}", String.valueOf(MAX_TRAPS)));
        // Queue entries are numbered from 1 in queue order.
        for (int i = 0; i < queue.size(); i++) {
            infoLore.add(lang.get("upgrades.menu.traps-info.queue-entry",
                    "{index}", String.valueOf(i + 1),
                    "{trap}", queue.get(i).getName()));
        }
        inv.setItem(TRAP_INFO_SLOT, createItem(Material.OAK_SIGN,
                lang.get("upgrades.menu.traps-info.name"), infoLore.toArray(new String[0])));

        // All traps are shown - a full queue only blocks the purchase
        // (with an explanation)
        boolean queueFull = queue.size() >= MAX_TRAPS;
        // Computed once because the price depends only on queue size, so every trap shows the same
        // status and the same price.
        String trapStatus = queueFull
                ? lang.get("upgrades.menu.traps-queue-full")
                : priceLine(lang, trapPrice(queue.size()));
        for (TrapType trap : TrapType.values()) {
            // Placement by ordinal matches trapAt, so the clicked slot resolves back to this trap.
            inv.setItem(TRAP_FIRST_SLOT + trap.ordinal(), upgradeItem(lang, trap.getIcon(),
                    trap.getName(), !queueFull, trapStatus, trap.getDescription()));
        }

        // Opened only after every slot is set, so the player sees the finished menu.
        player.openInventory(inv);
    }

    /** Integer percentage above 1.0, e.g. the multiplier 1.1 becomes 10. */
    private static int percent(double multiplier) {
        // Rounding absorbs floating error: (1.1 - 1) * 100 is 10.000000000000009, which rounds to
        // 10; multipliers below 1.0 give negative values.
        return (int) Math.round((multiplier - 1) * 100);
    }

    private static String priceLine(LangManager lang, int price) {
        return lang.get("upgrades.menu.price", "{amount}", String.valueOf(price));
    }

    private static ItemStack upgradeItem(LangManager lang, Material material, String name,
                                         boolean purchasable, String status, String... description) {
        // Lore order is status, then description lines, then the click-to-buy hint only when
        // purchasable.
        List<String> lore = new ArrayList<>();
        // Status line first, then the description
        lore.add(status);
        for (String line : description) {
            lore.add(line);
        }
        if (purchasable) {
            lore.add(lang.get("upgrades.menu.click-to-buy"));
        }
        return createItem(material, name, lore.toArray(new String[0]));
    }

    private static ItemStack createItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Bukkit returns null meta for materials such as AIR; the item is then returned with no
        // name or lore.
        if (meta != null) {
            meta.setDisplayName(name);
            // Lore is left unset when none is given, as for the filler pane.
            if (lore.length > 0) {
                meta.setLore(List.of(lore));
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
