// Stand-in of PlaceholderAPI (stubs/), written from HrdaBedwars' calls; not the real plug-in.
package me.clip.placeholderapi.expansion;

import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

/** A set of placeholders %identifier_...% answered by onRequest. */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered across a PlaceholderAPI reload. */
    public boolean persist() {
        return false;
    }

    /** The value of one placeholder; null leaves it as written. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** False when PlaceholderAPI is not enabled or the identifier is taken. */
    public boolean register() {
        PlaceholderAPIPlugin api = JavaPlugin.getPlugin(PlaceholderAPIPlugin.class);
        return api.isEnabled() && api.getExpansions().putIfAbsent(getIdentifier().toLowerCase(Locale.ROOT), this) == null;
    }

    public boolean unregister() {
        return JavaPlugin.getPlugin(PlaceholderAPIPlugin.class).getExpansions().remove(getIdentifier().toLowerCase(Locale.ROOT), this);
    }
}
