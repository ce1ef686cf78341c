// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.enchantments;

public enum Enchantment {
    SHARPNESS, PROTECTION, KNOCKBACK, POWER, PUNCH
}
