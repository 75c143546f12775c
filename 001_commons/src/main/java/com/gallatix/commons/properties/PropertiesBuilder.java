package com.gallatix.commons.properties;

import java.util.Properties;

/**
 * Use to build a Properties object, ensuring that only values that are not null
 * will be added.
 * 
 */
public class PropertiesBuilder {
    /** The Properties object */
    private final Properties props = new Properties();
    
    /**
     * Add property only if value is not null. If not null, calls 
     * toString() to the value so it doesn't need to be a String.
     * 
     * @param key key
     * @param value value
     */
    public void addPropertyIfNotNull(String key, Object value) {
        // Properties rejects null values, so nulls are skipped here; a null key with a non-null
        // value still throws.
        if (value != null) {
            props.setProperty(key, value.toString());
        }
    }
    
    /**
     * Returns built properties
     * 
     * @return built properties
     */
    public Properties getProperties() {
        // The live object is returned, so later additions appear in it.
        return props;
    }
}
