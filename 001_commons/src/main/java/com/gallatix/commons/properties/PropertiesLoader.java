package com.gallatix.commons.properties;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Load properties either from a file or from within a jar, using the 
 * start-up classpath
 * 
 */
public final class PropertiesLoader {
    /** Name of the unique instance of this class (singleton) */
    private static final PropertiesLoader INSTANCE = new PropertiesLoader();
    /** Logger used in this class */
    private static final Logger LOGGER = LoggerFactory.getLogger(PropertiesLoader.class);

    /**
     * Returns the unique instance of this class
     * 
     * @return instance of the class
     */
    public static PropertiesLoader getInstance() {
        return INSTANCE;
    }
    
    /**
     * Load properties from a file. The file path can start with "classpath:"
     * to load the file defined in the jar and not on the file system.
     * 
     * @param filePath file name to be loaded
     * @return loaded properties
     * @throws IOException can occur opening stream
     */
    public Properties load(String filePath) throws IOException {
        Properties myProperties = new Properties();
        InputStream inStream = null;

        try {
            // filePath must not be null. 10 is the length of "classpath:", so
            // "classpath:app.properties" looks up "app.properties".
            if (filePath.startsWith("classpath:")) {
                String fileName = filePath.substring(10);
                // Only the system class loader is searched, not the thread context loader or this
                // class's loader.
                URL url = ClassLoader.getSystemClassLoader().getResource(fileName);
                
                if (url != null) {
                    LOGGER.debug("Load properties from {} on classpath ({})", fileName, url.toExternalForm());
                    inStream = url.openStream();
                } else {
                    // A missing resource is reported as FileNotFoundException, the same type
                    // FileInputStream throws for a missing file.
                    throw new FileNotFoundException(filePath + " cannot be found");
                }
            } else {
                LOGGER.debug("Load properties from {}", filePath);
                inStream = new FileInputStream(filePath);
            }
            
            // Properties.load(InputStream) decodes the stream as ISO 8859-1.
            myProperties.load(inStream);
        } finally {
            // This runs even when opening or loading fails. inStream is still null if opening
            // failed, and close tolerates that.
            close(inStream);
        }
        
        return myProperties;
    }
    
    /**
     * Load a property from system property or environment. 
     * 
     * The search is done first in system prop. If found, doesn't search in environment
     * 
     * @param propertyName name used to search system prop. 
     *                     If not found, use it for system prop
     * @param envName name used to search environment
     * 
     * @return the property found or null
     */
    public String getSetSystemPropFromEnv(String propertyName, String envName) {
        // A set system property wins; the environment is consulted only when it is unset.
        String value = System.getProperty(propertyName);

        if (value == null) {
            value = System.getenv(envName);
            if (value != null) {
                // The environment value is copied into the system property, so later
                // System.getProperty(propertyName) calls see it. The environment itself is never
                // written.
                System.setProperty(propertyName, value);
            } 
        }
        
        LOGGER.info("{} or {} -> {}", propertyName, envName, value);
        
        return value;
    }

    /**
     * Close the closable object
     * 
     * @param closeable closable object
     */
    private void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Close failures are logged rather than thrown, so they never replace an exception
                // raised by load.
                LOGGER.error("Error closing", e);
            }
        }
    }
}
