// Stand-in of PlaceholderAPI (stubs/), written from HrdaBedwars' calls; not the real plug-in.
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Looks up each %identifier_params% in PlaceholderAPIPlugin's expansion map by lowercased
 * identifier; unknown identifiers and null answers stay as written.
 */
public final class PlaceholderAPI {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%\\s]*)%");

    private PlaceholderAPI() {
    }

    /**
     * Replaces each %identifier_params% whose expansion answers; the rest stays as written.
     */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        PlaceholderAPIPlugin api = JavaPlugin.getPlugin(PlaceholderAPIPlugin.class);
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = api.getExpansions().get(matcher.group(1).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
