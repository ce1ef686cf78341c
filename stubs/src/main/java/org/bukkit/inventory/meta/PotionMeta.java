// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.potion.PotionEffect;

/** A potion's own effects, applied when it is drunk. */
public class PotionMeta extends ItemMeta {

    private List<PotionEffect> effects = new ArrayList<>();

    /** With overwrite, an effect of the same type is replaced; without, it is kept. */
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).getType() == effect.getType()) {
                if (!overwrite) {
                    return false;
                }
                effects.set(i, effect);
                return true;
            }
        }
        return effects.add(effect);
    }

    public List<PotionEffect> getCustomEffects() {
        // This returns the live list, so changing it changes this meta; Bukkit returns an
        // immutable copy.
        return effects;
    }

    @Override
    public PotionMeta clone() {
        PotionMeta copy = (PotionMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }

    @Override
    public String toString() {
        return super.toString() + (effects.isEmpty() ? "" : " " + effects);
    }
}
