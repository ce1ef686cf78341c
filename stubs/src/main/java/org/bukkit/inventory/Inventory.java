// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

/** Numbered slots of item stacks; the first {@code storage} slots take added items. */
public class Inventory {

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;
    private final int storage;

    public Inventory(InventoryHolder holder, int size, String title) {
        this(holder, size, title, size);
    }

    protected Inventory(InventoryHolder holder, int size, String title, int storage) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
        this.storage = storage;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    /**
     * Keeps the given stack object, so later changes to it show in the slot; Bukkit stores a copy.
     */
    public void setItem(int slot, ItemStack stack) {
        slots[slot] = stack == null || stack.getType().isAir() ? null : stack;
    }

    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(slots, storage);
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    /** Fills similar stacks first, then empty slots; what does not fit is returned by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int left = stack.getAmount();
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int slot = 0; slot < storage && left > 0; slot++) {
                    ItemStack there = slots[slot];
                    if (pass == 0 && stack.isSimilar(there)) {
                        int moved = Math.min(left, stack.getMaxStackSize() - there.getAmount());
                        if (moved > 0) {
                            there.setAmount(there.getAmount() + moved);
                            left -= moved;
                        }
                    } else if (pass == 1 && there == null) {
                        ItemStack put = stack.clone();
                        put.setAmount(Math.min(left, stack.getMaxStackSize()));
                        slots[slot] = put;
                        left -= put.getAmount();
                    }
                }
            }
            if (left > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** Takes the given amounts of similar stacks; what could not be taken is returned. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int left = stacks[i].getAmount();
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                if (stacks[i].isSimilar(slots[slot])) {
                    int taken = Math.min(left, slots[slot].getAmount());
                    slots[slot].setAmount(slots[slot].getAmount() - taken);
                    if (slots[slot].getAmount() == 0) {
                        slots[slot] = null;
                    }
                    left -= taken;
                }
            }
            if (left > 0) {
                ItemStack rest = stacks[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** Removes every stack of the material. */
    public void remove(Material material) {
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] != null && slots[slot].getType() == material) {
                slots[slot] = null;
            }
        }
    }

    public boolean containsAtLeast(ItemStack like, int amount) {
        int count = 0;
        for (ItemStack stack : slots) {
            if (like.isSimilar(stack)) {
                count += stack.getAmount();
            }
        }
        return count >= amount;
    }
}
