// Stand-in of PlaceholderAPI (stubs/), written from HrdaBedwars' calls; not the real plug-in.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.plugin.java.JavaPlugin;

/** The built-in plug-in "PlaceholderAPI": it keeps the registered expansions by identifier. */
public class PlaceholderAPIPlugin extends JavaPlugin {

    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    public Map<String, PlaceholderExpansion> getExpansions() {
        return expansions;
    }

    @Override
    public void onDisable() {
        expansions.clear();
    }
}
