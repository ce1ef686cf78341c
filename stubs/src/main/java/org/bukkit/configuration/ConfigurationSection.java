// Stand-in of the Bukkit API (stubs/), written from HrdaBedwars' calls; not the real server API.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A tree of values addressed by dot-separated paths. A value missing from the root is looked up
 * in the root's defaults.
 */
public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;
    private ConfigurationSection defaults;

    protected ConfigurationSection() {
        this.root = this;
        this.path = "";
    }

    private ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public String getCurrentPath() {
        return path;
    }

    public Set<String> getKeys(boolean deep) {
        // Lists only keys set in this tree; Bukkit also lists the defaults' keys while
        // copyDefaults is on.
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection child) {
                for (String key : child.getKeys(true)) {
                    keys.add(entry.getKey() + "." + key);
                }
            }
        }
        return keys;
    }

    /** The value set in this tree itself, without defaults. */
    private Object own(String key) {
        ConfigurationSection section = this;
        String[] parts = key.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.values.get(parts[i]) instanceof ConfigurationSection child)) {
                return null;
            }
            section = child;
        }
        return section.values.get(parts[parts.length - 1]);
    }

    public Object get(String key) {
        Object value = own(key);
        if (value == null && root.defaults != null) {
            value = root.defaults.get(path.isEmpty() ? key : path + "." + key);
        }
        return value;
    }

    /** Sets a value, creating the sections on its path; null removes it. */
    public void set(String key, Object value) {
        ConfigurationSection section = this;
        String[] parts = key.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.values.get(parts[i]);
            if (!(child instanceof ConfigurationSection)) {
                if (value == null) {
                    return;
                }
                String childPath = section.path.isEmpty() ? parts[i] : section.path + "." + parts[i];
                child = new ConfigurationSection(root, childPath);
                section.values.put(parts[i], child);
            }
            section = (ConfigurationSection) child;
        }
        String last = parts[parts.length - 1];
        if (value == null) {
            section.values.remove(last);
        } else if (value instanceof Map<?, ?> map) {
            ConfigurationSection child = new ConfigurationSection(root, section.path.isEmpty() ? last : section.path + "." + last);
            section.values.put(last, child);
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                child.set(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            section.values.put(last, value);
        }
    }

    public boolean contains(String key) {
        return get(key) != null;
    }

    public boolean isSet(String key) {
        // Ignores defaults, whereas Bukkit's isSet counts them while copyDefaults is on.
        return own(key) != null;
    }

    public void addDefault(String key, Object value) {
        if (root.defaults == null) {
            root.defaults = new ConfigurationSection();
        }
        root.defaults.set(key, value);
    }

    public void setDefaults(ConfigurationSection defaults) {
        root.defaults = defaults;
    }

    public ConfigurationSection getDefaults() {
        return root.defaults;
    }

    public ConfigurationSection getConfigurationSection(String key) {
        return get(key) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null || value instanceof ConfigurationSection ? null : String.valueOf(value);
    }

    public int getInt(String key, int fallback) {
        return get(key) instanceof Number number ? number.intValue() : fallback;
    }

    public double getDouble(String key) {
        return get(key) instanceof Number number ? number.doubleValue() : 0.0;
    }

    public boolean getBoolean(String key, boolean fallback) {
        return get(key) instanceof Boolean value ? value : fallback;
    }

    public boolean isList(String key) {
        return get(key) instanceof List;
    }

    public List<String> getStringList(String key) {
        List<String> list = new ArrayList<>();
        if (get(key) instanceof List<?> values) {
            for (Object value : values) {
                // Converts every element, nulls and maps included; Bukkit keeps only strings and
                // primitive wrappers.
                list.add(String.valueOf(value));
            }
        }
        return list;
    }
}
