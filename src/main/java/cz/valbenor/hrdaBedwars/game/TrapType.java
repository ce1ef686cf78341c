/*
 * Defines the four traps a team can queue, each with a Czech fallback name and description and a
 * menu icon. getName and getDescription read the text from the plugin's LangManager under
 * upgrades.traps.<constant name>.name or .description, and use the built-in text only when that
 * manager is null.
 */
package cz.valbenor.hrdaBedwars.game;

import cz.valbenor.hrdaBedwars.HrdaBedwars;
import cz.valbenor.hrdaBedwars.lang.LangManager;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Pasti, které si tým kupuje do fronty. Účinek provádí GameArena.triggerTrap.
 */
public enum TrapType {

    TRAP("Past", "§7Nepřítel dostane slepotu a pomalost II na 8 sekund.", Material.TRIPWIRE_HOOK),
    COUNTER("Protiútok", "§7Obráncům na základně dá rychlost II a skok II na 15 sekund.", Material.FEATHER),
    ALARM("Alarm", "§7Odhalí neviditelného nepřítele a nechá ho 10 sekund zářit.", Material.REDSTONE_TORCH),
    FATIGUE("Únava", "§7Nepřítel dostane únavu z těžení na 10 sekund.", Material.IRON_PICKAXE);

    private final String defaultName;
    private final String defaultDescription;
    private final Material icon;

    TrapType(String defaultName, String defaultDescription, Material icon) {
        this.defaultName = defaultName;
        this.defaultDescription = defaultDescription;
        this.icon = icon;
    }

    /** Klíče upgrades.traps.&lt;název&gt;.*, bez jazykového balíku výchozí text. */
    private String text(String part, String fallback) {
        LangManager lang = JavaPlugin.getPlugin(HrdaBedwars.class).getLangManager();
        // The key is the constant name lowercased with Locale.ROOT, so FATIGUE reads
        // upgrades.traps.fatigue.name. Once a LangManager exists, a missing key comes back as the
        // key itself from LangManager.get, not as the fallback.
        return lang != null ? lang.get("upgrades.traps." + name().toLowerCase(Locale.ROOT) + "." + part) : fallback;
    }

    public String getName() {
        return text("name", defaultName);
    }

    public String getDescription() {
        return text("description", defaultDescription);
    }

    public Material getIcon() {
        return icon;
    }
}
