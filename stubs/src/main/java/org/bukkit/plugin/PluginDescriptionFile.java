// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A plugin.yml: name, main class, version, authors, commands and permissions. */
public class PluginDescriptionFile {

    private final Map<?, ?> yaml;

    public PluginDescriptionFile(Reader reader) {
        this.yaml = new Yaml().load(reader);
        // Only name and main are checked here, with IllegalArgumentException; Bukkit also requires
        // a version and throws InvalidDescriptionException.
        if (getName() == null || getMain() == null) {
            throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        }
    }

    private Object value(String key) {
        return yaml.get(key);
    }

    public String getName() {
        return value("name") == null ? null : String.valueOf(value("name"));
    }

    public String getMain() {
        return value("main") == null ? null : String.valueOf(value("main"));
    }

    public String getVersion() {
        // A missing version gives the string "null" here.
        return String.valueOf(value("version"));
    }

    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>();
        if (value("author") != null) {
            authors.add(String.valueOf(value("author")));
        }
        if (value("authors") instanceof List<?> list) {
            list.forEach(author -> authors.add(String.valueOf(author)));
        }
        return authors;
    }

    /** Command names declared under "commands". */
    public List<String> getCommandNames() {
        return value("commands") instanceof Map<?, ?> map ? map.keySet().stream().map(String::valueOf).toList() : List.of();
    }

    /** Each permission with its "default" (true, false, op or not op; op when absent). */
    public Map<String, String> getPermissionDefaults() {
        Map<String, String> defaults = new LinkedHashMap<>();
        if (value("permissions") instanceof Map<?, ?> map) {
            map.forEach((permission, spec) -> defaults.put(String.valueOf(permission),
                    spec instanceof Map<?, ?> s && s.get("default") != null ? String.valueOf(s.get("default")) : "op"));
        }
        return defaults;
    }
}
