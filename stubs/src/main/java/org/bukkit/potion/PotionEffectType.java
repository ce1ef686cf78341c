// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, SLOWNESS, HASTE, MINING_FATIGUE, JUMP_BOOST, REGENERATION, BLINDNESS, INVISIBILITY, GLOWING
}
