// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.potion;

/** An effect with its duration in ticks (-1 for ever) and zero-based amplifier. */
public record PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        // Ambient is true here; Bukkit's three-argument constructor makes the effect not ambient.
        this(type, duration, amplifier, true, true);
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    @Override
    public String toString() {
        return type + " " + (amplifier + 1) + " " + (duration < 0 ? "infinite" : duration + "t");
    }
}
