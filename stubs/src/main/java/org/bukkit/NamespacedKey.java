// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/** A key such as "hrdabedwars:shop": the plug-in's name and a key of its own. */
public record NamespacedKey(String namespace, String key) {

    public NamespacedKey(Plugin plugin, String key) {
        // Bukkit also rejects invalid characters; here none are checked.
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
