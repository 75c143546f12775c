package com.gallatix.commons.properties;

import java.util.Iterator;
import java.util.Properties;

/**
 * A stateless singleton; getInstance always returns the same object.
 */
public final class PropertiesSubsetBuilder {
    /** Name of the unique instance of PropertiesSubsetBuilder */
    private static final PropertiesSubsetBuilder INSTANCE = new PropertiesSubsetBuilder();

    /**
     * @return the INSTANCE
     */
    public static PropertiesSubsetBuilder getInstance() {
        return INSTANCE;
    }
    
    /**
     * Build and return properties subset filtered by specified prefix. 
     * The prefix is removed from the keys of the returned properties.
     * 
     * @param properties properties to filter
     * @param prefix prefix of the keys to keep
     * @return properties subset with keys stripped of the prefix
     */
    public Properties buildPropertiesByPrefix(Properties properties, 
            String prefix) {

        Properties result = new Properties();
        // keySet sees only keys stored directly, not those held in defaults.
        Iterator<?> propertyKeys = properties.keySet().iterator();
        
        while (propertyKeys.hasNext()) {
            // Every key must be a String; any other key type throws ClassCastException.
            String currentKey = (String) propertyKeys.next();
            
            if (currentKey.startsWith(prefix)) {
                // With prefix "db.", the key "db.url" becomes "url". An empty prefix copies
                // everything.
                result.setProperty(currentKey.substring(prefix.length()),
                        properties.getProperty(currentKey));
            }
        }
        
        return result;
    }
    
    
    /**
     * Private constructor.
     */
    private PropertiesSubsetBuilder() {
    }
}
