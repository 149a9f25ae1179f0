/*
 * Holds one named section's key/value pairs, kept in the order keys were first inserted because
 * the map is a LinkedHashMap. set overwrites a key, while setIfNotAvailable writes only when the
 * key is absent, so an existing value stays in place. getValues returns the live map, not a copy.
 */
package de.ixteza.Pokemon.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values read from the file are strings; defaults set in code keep their type. The getters accept
 * both.
 */
public class IniSection {
    private final String name;
    private final Map<String, Object> values = new LinkedHashMap<>();
    
    public IniSection(String name) {
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }
    
    public Map<String, Object> getValues() {
        return this.values;
    }
    
    public void set(String key, Object value) {
        this.values.put(key, value);
    }
    
    public void setIfNotAvailable(String key, Object value) {
        this.values.putIfAbsent(key, value);
    }
    
    public String getString(String key) {
        Object value = this.values.get(key);
        return value == null ? null : value.toString();
    }
    
    public int getInteger(String key) {
        Object value = this.values.get(key);
        // A missing key leaves value null and throws NullPointerException; a non-numeric string
        // throws NumberFormatException, while " 12 " gives 12 after trim.
        return value instanceof Integer ? (Integer) value : Integer.parseInt(value.toString().trim());
    }
    
    public boolean getBoolean(String key) {
        Object value = this.values.get(key);
        // parseBoolean is true only for "true" in any case, so "yes" or "1" give false; a missing
        // key throws NullPointerException.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString().trim());
    }
    
}
