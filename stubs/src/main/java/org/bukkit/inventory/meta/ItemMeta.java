// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

/** Name, lore and the unbreakable flag of an item; its string form is what the console shows. */
public class ItemMeta implements Cloneable {

    private String displayName;
    private List<String> lore;
    private boolean unbreakable;

    /** The meta kind of a material: leather armour and potions have their own. Null for AIR. */
    public static ItemMeta of(Material material) {
        if (material.isAir()) {
            return null;
        }
        if (material == Material.POTION) {
            return new PotionMeta();
        }
        // Every other material gets plain ItemMeta here, while Bukkit's item factory gives many
        // more kinds, such as book or skull meta.
        return material.name().startsWith("LEATHER_") ? new LeatherArmorMeta() : new ItemMeta();
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.setLore(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return (displayName == null ? "" : " \"" + displayName + "\"") + (lore == null ? "" : " " + lore)
                + (unbreakable ? " unbreakable" : "");
    }
}
