// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A dropped item stack lying in the world. */
public class Item extends Entity {

    private ItemStack stack;

    public Item(Location location) {
        super(location);
    }

    /**
     * Null until setItemStack is called, while a dropped Item in Bukkit always holds a stack.
     */
    public ItemStack getItemStack() {
        return stack;
    }

    public void setItemStack(ItemStack stack) {
        this.stack = stack;
    }

    @Override
    public String describe() {
        return super.describe() + " " + stack;
    }
}
