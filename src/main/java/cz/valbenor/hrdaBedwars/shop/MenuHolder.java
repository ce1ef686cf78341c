/*
 * Marks an inventory as one of the plugin's menus and records which menu it is and which shop
 * category it shows, so these GUIs can be told apart from player inventories. The holder is
 * constructed first and its inventory is attached afterwards through setInventory; until then
 * getInventory returns null.
 */
package cz.valbenor.hrdaBedwars.shop;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Drží odkaz na konkrétní menu – používá se pro rozlišení vlastních GUI od hráčových inventářů.
 */
public class MenuHolder implements InventoryHolder {

    public enum Type {ITEM_SHOP, UPGRADES}

    private final Type type;
    private final ShopCatalog.Category category;
    /**
     * Not final because the inventory is attached after construction.
     */
    private Inventory inventory;

    public MenuHolder(Type type, ShopCatalog.Category category) {
        this.type = type;
        this.category = category;
    }

    public Type getType() {
        return type;
    }

    public ShopCatalog.Category getCategory() {
        return category;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
