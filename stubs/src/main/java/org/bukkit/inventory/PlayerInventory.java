// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** Slots 0-8 hotbar, 9-35 main, 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand. */
public class PlayerInventory extends Inventory {

    private static final int BOOTS = 36;
    private static final int OFF_HAND = 40;

    private int heldSlot;

    public PlayerInventory(Player owner) {
        // No holder here; in Bukkit a player's inventory is held by the player.
        super(null, 41, owner.getName(), 36);
    }

    public int getHeldItemSlot() {
        return heldSlot;
    }

    public void setHeldItemSlot(int slot) {
        // Any number is accepted; Bukkit rejects a slot outside 0-8.
        this.heldSlot = slot;
    }

    public ItemStack getItem(EquipmentSlot slot) {
        return getItem(slot == EquipmentSlot.HAND ? heldSlot : OFF_HAND);
    }

    public void setItem(EquipmentSlot slot, ItemStack stack) {
        setItem(slot == EquipmentSlot.HAND ? heldSlot : OFF_HAND, stack);
    }

    public void setItemInOffHand(ItemStack stack) {
        setItem(OFF_HAND, stack);
    }

    /** Boots, leggings, chestplate, helmet. */
    public ItemStack[] getArmorContents() {
        return new ItemStack[] {getItem(BOOTS), getItem(BOOTS + 1), getItem(BOOTS + 2), getItem(BOOTS + 3)};
    }

    /** Null clears the armour. */
    public void setArmorContents(ItemStack[] armor) {
        for (int i = 0; i < 4; i++) {
            setItem(BOOTS + i, armor == null || i >= armor.length ? null : armor[i]);
        }
    }

    public ItemStack getBoots() {
        return getItem(BOOTS);
    }

    public ItemStack getLeggings() {
        return getItem(BOOTS + 1);
    }

    public ItemStack getChestplate() {
        return getItem(BOOTS + 2);
    }

    public ItemStack getHelmet() {
        return getItem(BOOTS + 3);
    }

    public void setBoots(ItemStack stack) {
        setItem(BOOTS, stack);
    }

    public void setLeggings(ItemStack stack) {
        setItem(BOOTS + 1, stack);
    }

    public void setChestplate(ItemStack stack) {
        setItem(BOOTS + 2, stack);
    }

    public void setHelmet(ItemStack stack) {
        setItem(BOOTS + 3, stack);
    }
}
