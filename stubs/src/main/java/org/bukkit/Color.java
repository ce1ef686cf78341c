// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit;

/** An RGB colour, as leather armour is dyed. */
public record Color(int rgb) {

    public static Color fromRGB(int rgb) {
        // Masks extra bits; Bukkit throws instead.
        return new Color(rgb & 0xFFFFFF);
    }
}
