/*
 * Drops one item of a fixed material at a fixed location each time the accumulated progress
 * reaches the interval, unless enough of that material already lies nearby. Each tick adds 1 to
 * the progress, or the owner's forge multiplier when an owner is set. reset clears both the owner
 * and the progress, so the next game starts from zero.
 */
package cz.valbenor.hrdaBedwars.generators;

import cz.valbenor.hrdaBedwars.game.GameTeam;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Generátor surovin na pevném místě arény. Tiká jednou za sekundu (GeneratorTask).
 */
public class ItemGenerator {

    private final Location location;
    private final Material material;
    /** Interval v sekundách. */
    private final int interval;
    private final int maxItems;

    /** Tým, jehož Forge zrychluje generátor (jen železo a zlato na základně). */
    private GameTeam owner;
    /**
     * Fractional seconds carried from one tick to the next; it is below interval after every tick.
     */
    private double progress;

    public ItemGenerator(Location location, Material material, int interval, int maxItems) {
        this.location = location;
        this.material = material;
        this.interval = interval;
        this.maxItems = maxItems;
    }

    public Location getLocation() {
        return location;
    }

    public Material getMaterial() {
        return material;
    }

    public void setOwner(GameTeam owner) {
        this.owner = owner;
    }

    public void reset() {
        owner = null;
        progress = 0;
    }

    /** Jedna sekunda hry: s Forge vlastníka se postup zrychluje. */
    public void tick() {
        progress += owner != null ? owner.getForgeMultiplier() : 1.0;
        // Při intervalu 1 s dá Forge za jeden tik i víc kusů.
        while (progress >= interval) {
            progress -= interval;
            // The cap is checked before each drop. A refused drop still uses up its progress, so a
            // full pile does not store items for later.
            if (countNearby() < maxItems) {
                location.getWorld().dropItem(location, new ItemStack(material));
            }
        }
    }

    /** Počet kusů stejného materiálu, které leží do 1,5 bloku od generátoru. */
    private int countNearby() {
        int count = 0;
        for (Entity entity : location.getWorld().getNearbyEntities(location, 1.5, 1.5, 1.5)) {
            // Stack amounts are added up, so one merged stack of 4 counts as 4 toward maxItems.
            if (entity instanceof Item item && item.getItemStack().getType() == material) {
                count += item.getItemStack().getAmount();
            }
        }
        return count;
    }
}
