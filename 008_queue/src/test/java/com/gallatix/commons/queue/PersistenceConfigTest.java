/*
 * Checks how PersistenceConfig reads the persistence.* keys from Properties. With enabled set to
 * false nothing else is needed. With enabled set to true, both location and dbName must be
 * present, and a missing one raises a ConfigurationException whose message names that key. The
 * encrypted flag comes from its own key and can be changed later through the setter.
 */
package com.gallatix.commons.queue;

import com.gallatix.commons.configuration.ConfigurationException;

import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

/**
 * Check persistence
 * 
 */
public class PersistenceConfigTest {

    /**
     * Only persistence.enabled=false is given and construction succeeds, so location and dbName
     * are not required when persistence is off.
     */
    @Test
    public void validNoPersitence() throws Exception {
        Properties props = new Properties();
        props.setProperty("persistence.enabled", "false");
        PersistenceConfig config = new PersistenceConfig(props);
        Assert.assertFalse(config.isPersistent());
    }

    /**
     * No persistence.encrypted key is set here and isEncrypted() is false, so a missing key reads
     * as unencrypted.
     */
    @Test
    public void validPersitence() throws Exception {
        Properties props = new Properties();
        props.setProperty("persistence.enabled", "true");
        props.setProperty("persistence.location", "target/queue");
        props.setProperty("persistence.dbName", "queue");
        PersistenceConfig config = new PersistenceConfig(props);
        Assert.assertTrue(config.isPersistent());
        Assert.assertFalse(config.isEncrypted());
        Assert.assertEquals("target/queue", config.getDataBaseLocation());
        Assert.assertEquals("queue", config.getDataBaseName());
    }

    @Test
    public void validPersitenceEnc() throws Exception {
        Properties props = new Properties();
        props.setProperty("persistence.enabled", "true");
        props.setProperty("persistence.location", "target/queue");
        props.setProperty("persistence.dbName", "queue");
        props.setProperty("persistence.encrypted", "true");
        PersistenceConfig config = new PersistenceConfig(props);
        Assert.assertTrue(config.isPersistent());
        Assert.assertTrue(config.isEncrypted());
        Assert.assertEquals("target/queue", config.getDataBaseLocation());
        Assert.assertEquals("queue", config.getDataBaseName());
        // Just check the setter
        config.setEncrypted(false);
        Assert.assertFalse(config.isEncrypted());
    }


    /**
     * dbName is present but location is missing; the message check ties the error to that specific
     * key.
     */
    @Test
    public void noLocation() throws Exception {
        Properties props = new Properties();
        props.setProperty("persistence.enabled", "true");
        props.setProperty("persistence.dbName", "queue");
        try {
            new PersistenceConfig(props);
            // Reached only if the constructor accepted the incomplete configuration.
            Assert.fail();
        } catch (ConfigurationException e) {
            Assert.assertTrue(e.getMessage().contains("persistence.location"));
        }
    }

    /**
     * The mirror case: location is given without dbName.
     */
    @Test
    public void nodbName() throws Exception {
        Properties props = new Properties();
        props.setProperty("persistence.enabled", "true");
        props.setProperty("persistence.location", "target/queue");
        try {
            new PersistenceConfig(props);
            Assert.fail();
        } catch (ConfigurationException e) {
            Assert.assertTrue(e.getMessage().contains("persistence.dbName"));
        }
    }



}
