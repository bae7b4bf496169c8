// Stand-in for Bukkit's ConfigurationSection: values and nested sections by dotted path, read from
// and written to YAML maps.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public ConfigurationSection() {
    }

    // a map read from YAML; its maps become sections, and a map in a list an item stack or a potion effect
    public ConfigurationSection(Map<?, ?> yaml) {
        yaml.forEach((key, value) -> values.put(String.valueOf(key), fromYaml(value)));
    }

    private static Object fromYaml(Object value) {
        if (value instanceof Map<?, ?> map) {
            return new ConfigurationSection(map);
        }
        if (value instanceof List<?> list) {
            // Maps with an item or effect key become objects here, where Bukkit marks serialized
            // objects with a == type key.
            return list.stream().map(element -> !(element instanceof Map<?, ?> map) ? element
                    : map.containsKey("item") ? new ItemStack((String) map.get("item"), (int) map.get("amount"))
                    : map.containsKey("effect") ? new PotionEffect((String) map.get("effect"),
                            (int) map.get("duration"), (int) map.get("amplifier"))
                    : map).toList();
        }
        return value;
    }

    // the map to write as YAML
    public Map<String, Object> toYaml() {
        Map<String, Object> yaml = new LinkedHashMap<>();
        values.forEach((key, value) -> yaml.put(key, toYaml(value)));
        return yaml;
    }

    private static Object toYaml(Object value) {
        if (value instanceof ConfigurationSection section) {
            return section.toYaml();
        }
        if (value instanceof List<?> list) {
            return list.stream().map(element -> element instanceof ItemStack item ? item.toMap()
                    : element instanceof PotionEffect effect ? effect.toMap() : element).toList();
        }
        return value;
    }

    // the keys of this section alone; deep keys are not asked for
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    private Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection section
                ? section.get(path.substring(dot + 1)) : null;
    }

    // null for a plain value or nothing
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    // null removes the value; the sections along the path are made as needed
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                values.remove(path);
            } else {
                values.put(path, value);
            }
            return;
        }
        String key = path.substring(0, dot);
        ConfigurationSection section = getConfigurationSection(key);
        if (section == null) {
            section = new ConfigurationSection();
            values.put(key, section);
        }
        section.set(path.substring(dot + 1), value);
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection();
        set(path, section);
        return section;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        // A non-string value gives the default here, where Bukkit returns that value's toString.
        return get(path) instanceof String value ? value : def;
    }

    public double getDouble(String path) {
        return get(path) instanceof Number value ? value.doubleValue() : 0;
    }

    public int getInt(String path) {
        return get(path) instanceof Number value ? value.intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean value && value;
    }

    public List<?> getList(String path, List<?> def) {
        return get(path) instanceof List<?> value ? value : def;
    }
}
