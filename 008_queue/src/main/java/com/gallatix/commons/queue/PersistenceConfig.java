package com.gallatix.commons.queue;

import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.properties.PropertiesParser;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * <p>Base class for persistence and persistent queue configuration.</p>
 */
public class PersistenceConfig {

    /** Config key for the database location. */
    public static final String LOCATION_KEY = "persistence.location";

    /** Config key for the database name. */
    public static final String DB_NME_KEY = "persistence.dbName";

    /** Config key for enabling persistence. */
    public static final String ENABLED_KEY = "persistence.enabled";

    /** Config key for enabling encryption. */
    public static final String ENCRYPTED_KEY = "persistence.encrypted";

    private String dataBaseLocation;
    private String dataBaseName;
    private boolean persistent;
    private boolean encrypted;

    /**
     * Default constructor
     */
    public PersistenceConfig() {
        //
    }

    /**
     * Constructor
     * @param props The properties to configure this class from.
     * @throws ConfigurationException If any property is incorrectly configured in the properties.
     */
    public PersistenceConfig(final Properties props) throws ConfigurationException {
        initFromProperties(props);
    }

    public String getDataBaseLocation() {
        return dataBaseLocation;
    }

    public void setDataBaseLocation(final String dataBaseLocation) {
        this.dataBaseLocation = dataBaseLocation;
    }

    public String getDataBaseName() {
        return dataBaseName;
    }

    public void setDataBaseName(final String dataBaseName) {
        this.dataBaseName = dataBaseName;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getDerbyDbDir() {
        // For example, location "/data/q" and name "events" give "/data/q/events". If neither is
        // set, the result is "null/null".
        return dataBaseLocation + "/" + dataBaseName;
    }

    private void initFromProperties(final Properties props) throws ConfigurationException {
        final Set<String> errors = new HashSet<>();
        // The parser collects problems in `errors` instead of throwing, so all configuration
        // mistakes are reported together.
        final PropertiesParser parser = new PropertiesParser(props, errors);

        // The enabled flag is always read. The other keys are read only when it is true, and
        // otherwise stay null or false.
        persistent = parser.parseBoolean(ENABLED_KEY);

        if (persistent) {
            dataBaseLocation = parser.parseString(LOCATION_KEY);
            dataBaseName = parser.parseString(DB_NME_KEY);
            // Encryption is optional and defaults to false.
            encrypted = parser.parseBoolean(ENCRYPTED_KEY, false);
        }

        // The exception is thrown only after every key has been parsed.
        if (!errors.isEmpty()) {
            throw new ConfigurationException(errors);
        }
    }

}
