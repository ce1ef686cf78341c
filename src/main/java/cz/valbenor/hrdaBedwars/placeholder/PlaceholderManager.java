/*
 * Registers a BedWarsExpansion with PlaceholderAPI when that plugin is enabled and records whether
 * registration succeeded. That flag then gates both parse and unregister. Until register succeeds,
 * or after unregister, parse returns its input unchanged.
 */
package cz.valbenor.hrdaBedwars.placeholder;

import cz.valbenor.hrdaBedwars.HrdaBedwars;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Registruje plugin jako PlaceholderAPI expanzi (je-li PAPI přítomné).
 */
public class PlaceholderManager {

    private final HrdaBedwars plugin;
    /**
     * Set to true only after the expansion's own register call has returned true.
     */
    private boolean hooked = false;
    /**
     * Held as Object; unregister checks that it is a BedWarsExpansion before using it.
     */
    private Object expansion;

    public PlaceholderManager(HrdaBedwars plugin) {
        this.plugin = plugin;
    }

    public void register() {
        // Requires PlaceholderAPI to be enabled, not just installed; otherwise the manager stays
        // unhooked.
        if (!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            plugin.getLogger().info("PlaceholderAPI nebylo nalezeno – podpora placeholderů je vypnutá.");
            return;
        }
        BedWarsExpansion bwExpansion = new BedWarsExpansion(plugin);
        if (bwExpansion.register()) {
            expansion = bwExpansion;
            hooked = true;
            plugin.getLogger().info("Úspěšně napojeno na PlaceholderAPI (%" + bwExpansion.getIdentifier() + "_...%).");
        } else {
            plugin.getLogger().warning("Nepodařilo se zaregistrovat expanzi pro PlaceholderAPI.");
        }
    }

    public void unregister() {
        // Unregisters only when hooked, but clears the state in every case, so a call without a
        // prior successful register simply resets the fields.
        if (hooked && expansion instanceof BedWarsExpansion bwExpansion) {
            bwExpansion.unregister();
        }
        expansion = null;
        hooked = false;
    }

    public boolean isHooked() {
        return hooked;
    }

    /**
     * Vyhodnotí placeholdery v řetězci pro daného hráče (pokud je PlaceholderAPI aktivní).
     */
    public String parse(Player player, String text) {
        // Null or empty text is returned as given, without calling PlaceholderAPI.
        if (!hooked || text == null || text.isEmpty()) {
            return text;
        }
        return PlaceholderAPI.setPlaceholders(player, text);
    }
}
