/*
 * Defines the fixed shop offer and the helpers that turn an offer into game items and settle
 * payment. Each ShopItem ties a category, a menu slot, a Kind, the goods, and a price in one
 * currency. Display text comes from the plugin's LangManager when one is present, with the
 * built-in Czech text as a fallback. createStack builds a team-coloured or enchanted stack from an
 * entry, unbreakable marks gear, and take and give move currency and goods through a player's
 * inventory. The pickaxe is not a catalog entry: it is priced by level through pickaxeMaterial,
 * pickaxePrice and pickaxeCurrency and installed with replacePickaxe.
 */
package cz.valbenor.hrdaBedwars.shop;

import cz.valbenor.hrdaBedwars.HrdaBedwars;
import cz.valbenor.hrdaBedwars.game.GameTeam;
import cz.valbenor.hrdaBedwars.lang.LangManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Katalog nakupovacího menu: bloky, zbraně, brnění, nástroje, luky, lektvary a speciální předměty.
 */
public final class ShopCatalog {

    private ShopCatalog() {
    }

    /**
     * The plugin is looked up on every call, so names follow whatever language data is loaded at
     * that moment. Callers treat a null result as "use the default text".
     */
    private static LangManager lang() {
        return JavaPlugin.getPlugin(HrdaBedwars.class).getLangManager();
    }

    public enum Category {
        BLOCKS("Bloky", "§f", Material.WHITE_WOOL),
        WEAPONS("Zbraně", "§c", Material.GOLDEN_SWORD),
        ARMOR("Brnění", "§b", Material.CHAINMAIL_BOOTS),
        TOOLS("Nástroje", "§e", Material.STONE_PICKAXE),
        BOWS("Luky", "§a", Material.BOW),
        POTIONS("Lektvary", "§d", Material.POTION),
        SPECIAL("Speciální", "§6", Material.FIRE_CHARGE);

        private final String defaultName;
        private final String color;
        private final Material icon;

        /**
         * The colour is a legacy § formatting code that the menu puts in front of the translated
         * name.
         */
        Category(String defaultName, String color, Material icon) {
            this.defaultName = defaultName;
            this.color = color;
            this.icon = icon;
        }

        public String getName() {
            LangManager lang = lang();
            return lang != null ? lang.get("shop.categories." + name().toLowerCase(Locale.ROOT)) : defaultName;
        }

        public String getColor() {
            return color;
        }

        public Material getIcon() {
            return icon;
        }

        /**
         * Slot equals declaration order (BLOCKS 0 … SPECIAL 6), so the categories fill the menu's
         * top row left to right, and reordering the constants moves their buttons.
         */
        public int getSlot() {
            return ordinal();
        }
    }

    /** Speciální chování nákupu (jinak prostý věcný předmět). */
    public enum Kind {
        NORMAL,            // prostý předmět z materiálu
        TEAM_WOOL,         // vlna v barvě týmu
        TEAM_GLASS,        // odolné sklo v barvě týmu
        ARMOR_SET,         // sada brnění
        KNOCKBACK_STICK,   // hůl s odhazováním
        BOW_POWER,         // luk s Power I
        BOW_PUNCH,         // luk s Power I + Punch I
        SPEED_POTION,
        JUMP_POTION,
        INVISIBILITY_POTION
    }

    /**
     * key builds the translation paths shop.items.<key>.name and .description. slot is the menu
     * slot inside its category's page, and amount is the stack size for material-based kinds.
     */
    public record ShopItem(String key, Category category, int slot, Kind kind,
                           Material material, int amount,
                           String defaultName, Material currency, int price,
                           String defaultDescription) {

        public String name() {
            LangManager lang = lang();
            return lang != null ? lang.get("shop.items." + key + ".name") : defaultName;
        }

        public String description() {
            LangManager lang = lang();
            return lang != null ? lang.get("shop.items." + key + ".description") : defaultDescription;
        }
    }

    // Měny
    private static final Material IRON = Material.IRON_INGOT;
    private static final Material GOLD = Material.GOLD_INGOT;
    private static final Material EMERALD = Material.EMERALD;

    /**
     * Short factory that keeps the entries in ITEMS on one line each.
     */
    private static ShopItem of(String key, Category category, int slot, Kind kind, Material material, int amount,
                               String defaultName, Material currency, int price, String defaultDescription) {
        return new ShopItem(key, category, slot, kind, material, amount, defaultName, currency, price, defaultDescription);
    }

    /**
     * The list is immutable, and its order is the order getItems returns. Within one category the
     * slots must stay unique because find returns the first match.
     */
    private static final List<ShopItem> ITEMS = List.of(
            // Bloky
            of("wool", Category.BLOCKS, 19, Kind.TEAM_WOOL, Material.WHITE_WOOL, 16, "§fVlna", IRON, 4, "§7Blok v barvě tvého týmu."),
            of("blast-proof-glass", Category.BLOCKS, 20, Kind.TEAM_GLASS, Material.WHITE_STAINED_GLASS, 4, "§fOdolné sklo", IRON, 12, "§7Výbuchy ho nezničí."),
            of("terracotta", Category.BLOCKS, 21, Kind.NORMAL, Material.TERRACOTTA, 16, "§6Hardened Clay", IRON, 12, ""),
            of("wood", Category.BLOCKS, 22, Kind.NORMAL, Material.OAK_PLANKS, 16, "§6Dřevo", GOLD, 4, "§7Pevné dřevěné bloky."),
            of("end-stone", Category.BLOCKS, 23, Kind.NORMAL, Material.END_STONE, 12, "§eEnd Stone", IRON, 24, ""),
            of("ladder", Category.BLOCKS, 24, Kind.NORMAL, Material.LADDER, 16, "§fŽebřík", IRON, 4, ""),
            of("obsidian", Category.BLOCKS, 25, Kind.NORMAL, Material.OBSIDIAN, 4, "§5Obsidian", EMERALD, 4, "§7Extrémně pevný blok."),
            // Zbraně
            of("stone-sword", Category.WEAPONS, 19, Kind.NORMAL, Material.STONE_SWORD, 1, "§7Kamenný meč", IRON, 10, ""),
            of("iron-sword", Category.WEAPONS, 20, Kind.NORMAL, Material.IRON_SWORD, 1, "§fŽelezný meč", GOLD, 7, ""),
            of("diamond-sword", Category.WEAPONS, 21, Kind.NORMAL, Material.DIAMOND_SWORD, 1, "§bDiamantový meč", EMERALD, 4, ""),
            of("knockback-stick", Category.WEAPONS, 22, Kind.KNOCKBACK_STICK, Material.STICK, 1, "§eHůl odhazování", GOLD, 5, "§7Knockback I – odhodí nepřítele."),
            // Brnění
            of("chainmail-armor", Category.ARMOR, 19, Kind.ARMOR_SET, Material.CHAINMAIL_BOOTS, 1, "§6Chainmail brnění", IRON, 40, "§7Boty a kalhoty."),
            of("iron-armor", Category.ARMOR, 20, Kind.ARMOR_SET, Material.IRON_BOOTS, 1, "§fIron brnění", GOLD, 12, "§7Boty a kalhoty."),
            of("diamond-armor", Category.ARMOR, 21, Kind.ARMOR_SET, Material.DIAMOND_BOOTS, 1, "§bDiamond brnění", EMERALD, 6, "§7Boty a kalhoty."),
            // Nástroje
            of("shears", Category.TOOLS, 20, Kind.NORMAL, Material.SHEARS, 1, "§fNůžky", IRON, 20, "§7Rychle ničí vlnu."),
            // Luky
            of("arrows", Category.BOWS, 19, Kind.NORMAL, Material.ARROW, 8, "§fŠípy", GOLD, 2, ""),
            of("bow", Category.BOWS, 20, Kind.NORMAL, Material.BOW, 1, "§fLuk", GOLD, 12, ""),
            of("bow-power", Category.BOWS, 21, Kind.BOW_POWER, Material.BOW, 1, "§aLuk (Power I)", GOLD, 20, "§7Silnější výstřely."),
            of("bow-punch", Category.BOWS, 22, Kind.BOW_PUNCH, Material.BOW, 1, "§bLuk (Power I, Punch I)", EMERALD, 6, "§7Silné výstřely, které odhazují."),
            // Lektvary
            of("speed-potion", Category.POTIONS, 19, Kind.SPEED_POTION, Material.POTION, 1, "§bLektvar rychlosti II", EMERALD, 1, "§7Rychlost II na 45 sekund."),
            of("jump-potion", Category.POTIONS, 20, Kind.JUMP_POTION, Material.POTION, 1, "§aLektvar skoku V", EMERALD, 1, "§7Skok V na 45 sekund."),
            of("invisibility-potion", Category.POTIONS, 21, Kind.INVISIBILITY_POTION, Material.POTION, 1, "§7Lektvar neviditelnosti", EMERALD, 2, "§7Neviditelnost na 30 sekund."),
            // Speciální
            of("fireball", Category.SPECIAL, 19, Kind.NORMAL, Material.FIRE_CHARGE, 1, "§6Fireball", IRON, 40, "§7Pravým klikem vystřelíš ohnivou kouli."),
            of("tnt", Category.SPECIAL, 20, Kind.NORMAL, Material.TNT, 1, "§cTNT", GOLD, 4, "§7Po položení se okamžitě zapálí."),
            of("ender-pearl", Category.SPECIAL, 21, Kind.NORMAL, Material.ENDER_PEARL, 1, "§5Ender Pearl", EMERALD, 4, "§7Teleportace tam, kam dohodíš."),
            of("golden-apple", Category.SPECIAL, 22, Kind.NORMAL, Material.GOLDEN_APPLE, 1, "§6Zlaté jablko", GOLD, 3, "")
    );

    /** Slot nástroje (krumpáče) v kategorii Nástroje. */
    public static final int PICKAXE_SLOT = 19;
    /** Nejvyšší úroveň krumpáče. */
    public static final int MAX_PICKAXE_LEVEL = 4;

    /**
     * Linear scan that returns a fresh mutable list in ITEMS order. An empty list means the
     * category has no entries.
     */
    public static List<ShopItem> getItems(Category category) {
        List<ShopItem> list = new ArrayList<>();
        for (ShopItem item : ITEMS) {
            if (item.category() == category) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Returns null when nothing sits at that slot. No entry uses TOOLS slot 19 (PICKAXE_SLOT), so
     * find(TOOLS, 19) gives null for the pickaxe button.
     */
    public static ShopItem find(Category category, int slot) {
        for (ShopItem item : ITEMS) {
            if (item.category() == category && item.slot() == slot) {
                return item;
            }
        }
        return null;
    }

    /** Vytvoří skutečný (nerozbitný) předmět pro daný tým. */
    public static ItemStack createStack(ShopItem item, GameTeam team) {
        // Every kind is passed through unbreakable, so swords, bows, shears and armour boots come
        // out unbreakable while blocks, sticks and potions stay unchanged. The renamed kinds carry
        // their translated name on the item itself.
        return unbreakable(switch (item.kind()) {
            // The white wool material in the catalog is ignored here, and the team colour decides
            // the block.
            case TEAM_WOOL -> new ItemStack(team.getColor().getWool(), item.amount());
            case TEAM_GLASS -> new ItemStack(teamGlass(team), item.amount());
            case KNOCKBACK_STICK -> {
                ItemStack stick = new ItemStack(item.material(), item.amount());
                // The unsafe variants attach the enchantment without checking that it suits the
                // item.
                stick.addUnsafeEnchantment(Enchantment.KNOCKBACK, 1);
                rename(stick, item.name());
                yield stick;
            }
            case BOW_POWER -> {
                ItemStack bow = new ItemStack(item.material(), item.amount());
                bow.addUnsafeEnchantment(Enchantment.POWER, 1);
                rename(bow, item.name());
                yield bow;
            }
            case BOW_PUNCH -> {
                ItemStack bow = new ItemStack(item.material(), item.amount());
                bow.addUnsafeEnchantment(Enchantment.POWER, 1);
                bow.addUnsafeEnchantment(Enchantment.PUNCH, 1);
                rename(bow, item.name());
                yield bow;
            }
            // Amplifiers are zero-based: 1 gives Speed II and 4 gives Jump Boost V, matching the
            // descriptions. Potions always come as a single bottle whatever amount says.
            case SPEED_POTION -> potion(item.name(), PotionEffectType.SPEED, 45, 1);
            case JUMP_POTION -> potion(item.name(), PotionEffectType.JUMP_BOOST, 45, 4);
            case INVISIBILITY_POTION -> potion(item.name(), PotionEffectType.INVISIBILITY, 30, 0);
            // NORMAL and ARMOR_SET use the entry's material and amount. For an armour set that is
            // the boots material alone.
            default -> new ItemStack(item.material(), item.amount());
        });
    }

    private static Material teamGlass(GameTeam team) {
        // Derives glass from the wool name, for example RED_WOOL becomes RED_STAINED_GLASS.
        // Enum.valueOf throws IllegalArgumentException if the resulting name is not a Material.
        return Material.valueOf(team.getColor().getWool().name().replace("_WOOL", "_STAINED_GLASS"));
    }

    private static ItemStack potion(String name, PotionEffectType type, int seconds, int amplifier) {
        ItemStack stack = new ItemStack(Material.POTION);
        if (stack.getItemMeta() instanceof PotionMeta meta) {
            // Duration is in ticks at 20 per second, so 45 s becomes 900. The true flag overwrites
            // an existing effect of the same type.
            meta.addCustomEffect(new PotionEffect(type, seconds * 20, amplifier), true);
            meta.setDisplayName(name);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    private static void rename(ItemStack stack, String name) {
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            // Meta is a copy, so the change takes effect only once it is written back with
            // setItemMeta.
            meta.setDisplayName(name);
            stack.setItemMeta(meta);
        }
    }

    /** Materiál krumpáče pro danou úroveň (1–4). */
    public static Material pickaxeMaterial(int level) {
        // Any level outside 1–4, including 0, falls back to the wooden pickaxe.
        return switch (level) {
            case 1 -> Material.WOODEN_PICKAXE;
            case 2 -> Material.STONE_PICKAXE;
            case 3 -> Material.IRON_PICKAXE;
            case 4 -> Material.DIAMOND_PICKAXE;
            default -> Material.WOODEN_PICKAXE;
        };
    }

    /** Cena krumpáče dané úrovně. */
    public static int pickaxePrice(int level) {
        // Level 4 costs 12 gold rather than iron (see pickaxeCurrency). Out-of-range levels cost
        // 0.
        return switch (level) {
            case 1 -> 10;
            case 2 -> 20;
            case 3 -> 30;
            case 4 -> 12;
            default -> 0;
        };
    }

    /** Měna upgradu krumpáče: od úrovně 4 se platí zlatem, jinak železem. */
    public static Material pickaxeCurrency(int level) {
        return level >= 4 ? Material.GOLD_INGOT : Material.IRON_INGOT;
    }

    /** Odebere hráči všechny krumpáče a dá mu krumpáč dané úrovně. */
    public static void replacePickaxe(Player player, int level) {
        // Each of the four pickaxe tiers is removed from the whole inventory first, so the player
        // never holds two tiers. A level of 0 or below just strips them, and a level above 4
        // yields a wooden pickaxe through pickaxeMaterial's default.
        PlayerInventory inv = player.getInventory();
        for (int i = 1; i <= MAX_PICKAXE_LEVEL; i++) {
            inv.remove(pickaxeMaterial(i));
        }
        if (level >= 1) {
            give(player, unbreakable(new ItemStack(pickaxeMaterial(level))));
        }
    }

    /**
     * Only the four listed ingots and gems have display names. Any other material shows its raw
     * enum constant name.
     */
    public static String currencyName(Material currency) {
        LangManager lang = lang();
        return switch (currency) {
            case IRON_INGOT -> lang != null ? lang.get("shop.currency.iron") : "§fŽelezo";
            case GOLD_INGOT -> lang != null ? lang.get("shop.currency.gold") : "§6Zlato";
            case DIAMOND -> lang != null ? lang.get("shop.currency.diamond") : "§bDiamant";
            case EMERALD -> lang != null ? lang.get("shop.currency.emerald") : "§aEmerald";
            default -> currency.name();
        };
    }

    /** Zkontroluje a odečte měnu. Vrátí true při úspěchu. */
    public static boolean take(Player player, Material currency, int amount) {
        // containsAtLeast counts across all stacks of the currency. Failing it returns false and
        // leaves the inventory untouched, so a purchase never takes part of a price.
        PlayerInventory inv = player.getInventory();
        if (!inv.containsAtLeast(new ItemStack(currency), amount)) {
            return false;
        }
        inv.removeItem(new ItemStack(currency, amount));
        return true;
    }

    public static void give(Player player, ItemStack stack) {
        // addItem returns what did not fit, keyed by argument index. Those stacks are dropped at
        // the player's position, so a full inventory never loses goods.
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(stack);
        for (ItemStack rest : leftover.values()) {
            player.getWorld().dropItem(player.getLocation(), rest);
        }
    }

    /** Nastaví nástroje, zbraně a brnění jako nerozbitné. */
    public static ItemStack unbreakable(ItemStack item) {
        // Gear is recognised by name suffix. _PICKAXE also matches _AXE, and BOW and SHEARS are
        // matched exactly, so crossbows, sticks and blocks are left alone. The same stack is
        // modified in place and returned.
        String n = item.getType().name();
        boolean gear = n.endsWith("_SWORD") || n.endsWith("_PICKAXE") || n.endsWith("_AXE")
                || n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS")
                || n.endsWith("_BOOTS") || n.equals("SHEARS") || n.equals("BOW");
        if (gear) {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setUnbreakable(true);
                item.setItemMeta(meta);
            }
        }
        return item;
    }

    /** Pořadí brnění pro upgrade (vyšší = lepší). */
    public static int armorRank(Material boots) {
        // Ranks by boots material only, so a caller compares sets by their boots. Any other
        // material, including no armour, ranks -1, below leather.
        return switch (boots) {
            case LEATHER_BOOTS -> 0;
            case CHAINMAIL_BOOTS -> 1;
            case IRON_BOOTS -> 2;
            case DIAMOND_BOOTS -> 3;
            default -> -1;
        };
    }
}
