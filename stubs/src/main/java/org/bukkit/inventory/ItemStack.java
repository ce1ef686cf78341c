// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of one material with its meta (name, lore, ...) and enchantments. */
public class ItemStack implements Cloneable {

    private static final Set<String> SINGLE = Set.of("SWORD", "PICKAXE", "HELMET", "CHESTPLATE", "LEGGINGS",
            "BOOTS", "SHEARS", "BOW", "POTION");

    private final Material type;
    private int amount;
    private ItemMeta meta;
    private Map<Enchantment, Integer> enchantments = new EnumMap<>(Enchantment.class);

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
        this.meta = ItemMeta.of(type);
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Guessed from the name's last word after '_' (the whole name if it has none), with ender
     * pearls at 16; Bukkit uses each material's own limit.
     */
    public int getMaxStackSize() {
        String name = type.name();
        if (SINGLE.contains(name.substring(name.lastIndexOf('_') + 1))) {
            return 1;
        }
        return type == Material.ENDER_PEARL ? 16 : 64;
    }

    /** A copy; changes show only once given back with setItemMeta. Null for AIR. */
    public ItemMeta getItemMeta() {
        return meta == null ? null : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? ItemMeta.of(type) : meta.clone();
        return true;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    /**
     * The live map, so changing it changes the stack; Bukkit returns an unmodifiable copy.
     */
    public Map<Enchantment, Integer> getEnchantments() {
        return enchantments;
    }

    /** Same material, meta and enchantments; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        // Meta is compared by its printed text; Bukkit compares the metas themselves.
        return other != null && other.type == type && String.valueOf(other.meta).equals(String.valueOf(meta))
                && other.enchantments.equals(enchantments);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            copy.enchantments = new EnumMap<>(enchantments);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return type + " x" + amount + (meta == null ? "" : meta.toString()) + (enchantments.isEmpty() ? "" : " " + enchantments);
    }
}
