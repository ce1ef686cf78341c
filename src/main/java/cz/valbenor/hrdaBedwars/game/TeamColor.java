/*
 * Fixed set of team colors, each with a chat code prefix, a default display name, a wool material
 * and a leather armor color. The display name is looked up in the plugin's language pack by a key
 * built from the constant name, with the built-in name used only when no language manager exists.
 * fromString parses config keys case-insensitively.
 */
package cz.valbenor.hrdaBedwars.game;

import cz.valbenor.hrdaBedwars.HrdaBedwars;
import cz.valbenor.hrdaBedwars.lang.LangManager;

import java.util.Locale;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Barvy týmů – chatový kód, výchozí název, blok vlny a barva kožené zbroje.
 */
public enum TeamColor {

    /**
     * Arguments are chat code, fallback name, wool block and armor color.
     */
    RED       ("§c", "Červený",   Material.RED_WOOL,    Color.fromRGB(0xB02E26)),
    BLUE      ("§9", "Modrý",     Material.BLUE_WOOL,   Color.fromRGB(0x3C44AA)),
    GREEN     ("§a", "Zelený",    Material.LIME_WOOL,   Color.fromRGB(0x80C71F)),
    YELLOW    ("§e", "Žlutý",     Material.YELLOW_WOOL, Color.fromRGB(0xFED83D)),
    AQUA      ("§b", "Azurový",   Material.CYAN_WOOL,   Color.fromRGB(0x169C9C)),
    WHITE     ("§f", "Bílý",      Material.WHITE_WOOL,  Color.fromRGB(0xF9FFFE)),
    PINK      ("§d", "Růžový",    Material.PINK_WOOL,   Color.fromRGB(0xF38BAA)),
    GRAY      ("§7", "Šedý",      Material.GRAY_WOOL,   Color.fromRGB(0x474F52));

    private final String chat;
    private final String defaultDisplayName;
    private final Material wool;
    private final Color armorColor;

    TeamColor(String chat, String defaultDisplayName, Material wool, Color armorColor) {
        this.chat = chat;
        this.defaultDisplayName = defaultDisplayName;
        this.wool = wool;
        this.armorColor = armorColor;
    }

    public String getChat() {
        return chat;
    }

    /** Název týmu z jazykového balíku (klíč odvozený od barvy), fallback na výchozí. */
    public String getDisplayName() {
        // Resolved on each call; the fallback applies only when the manager is null, e.g. RED
        // looks up "teams.colors.red".
        LangManager lang = JavaPlugin.getPlugin(HrdaBedwars.class).getLangManager();
        return lang != null ? lang.get("teams.colors." + name().toLowerCase(Locale.ROOT)) : defaultDisplayName;
    }

    public String getColoredName() {
        // The chat code comes first so the name is rendered in the team color.
        return chat + getDisplayName();
    }

    public Material getWool() {
        return wool;
    }

    public Color getArmorColor() {
        return armorColor;
    }

    public static TeamColor fromString(String text) {
        if (text == null) return null;
        try {
            // Upper-cased before valueOf, so "blue" gives BLUE, while an unknown name such as
            // "purple" returns null instead of throwing.
            return TeamColor.valueOf(text.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
