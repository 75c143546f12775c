/*
 * Tests that build JMXConfig either from a classpath properties file or from in-memory Properties,
 * then check each getter against fixed expectations. A static service URL, built once before any
 * test from the local host name and port 6666, is compared with the URL each successful
 * configuration reports. The failure tests expect that missing required keys and an unreadable
 * users file are collected into ConfigurationException error lists, while a missing top-level file
 * surfaces as FileNotFoundException.
 */
package com.gallatix.commons.jmx.configuration;

import com.gallatix.commons.Constants;
import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.jmx.MBeanServerHelper;

import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.util.Properties;

import javax.management.remote.JMXServiceURL;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * <p>
 * Tests to verify the behavior of the JMXConfig object.
 * </p>
 */
public class JMXConfigTest {

    /**
     * Expected users file location; the Properties-based tests never set jmx.users.file yet still
     * expect this value.
     */
    private static final String USERS_F = "classpath:users.properties";
    /**
     * Shared across tests and set only in beforeClass, so it must be built before any test
     * compares against it.
     */
    private static JMXServiceURL serviceURL;

    @BeforeClass
    public static void beforeClass() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Both the RMI server and the JNDI registry part use port 6666, matching the
        // jmx.rmi.registry.port every successful test supplies, so the config is expected to
        // derive the same URL from host name and registry port.
        sb.append("service:jmx:rmi://").append(Constants.localHostName).append(":6666");
        sb.append("/jndi/rmi://").append(Constants.localHostName).append(":6666/jmxrmi");
        serviceURL = new JMXServiceURL(sb.toString());
    }

    @Test
    public void checkCtorFile() throws Exception {
        // The expectations below assume this resource enables file-based auth, disables SLP and
        // sets registry port 6666.
        JMXConfig config = new JMXConfig("classpath:jmx.properties");
        Assert.assertTrue(config.isAuthFileBased());
        Assert.assertFalse(config.isSlpEnabled());
        Assert.assertEquals(USERS_F, config.getUsersFileName());
        Assert.assertNotNull(config.getSlpConfig());
        // With SLP disabled the lease time is expected to be 0 and the agent name null, while
        // getSlpConfig still returns an object.
        Assert.assertEquals(0, config.getSlpLeaseTimeSecs());
        Assert.assertNull(config.getSlpAgentName());
        Assert.assertNotNull(config.getJmxAuthenticator());
        Assert.assertNotNull(config.getAccessController());
        Assert.assertEquals("JmxAdmin", config.getAdminRole());
        Assert.assertEquals("JmxMonitor", config.getMonitorRole());
        Assert.assertEquals(Integer.valueOf(6666), config.getRegistryPort());
        Assert.assertEquals(Constants.localHostName, config.getRmiHostname());
        Assert.assertEquals(serviceURL, config.getServiceUrl());
        // Only this test checks the MBean server; it must be the one held by the MBeanServerHelper
        // singleton.
        Assert.assertEquals(MBeanServerHelper.getInstance().getMBeanServer(), config.getMBeanServer());
    }

    @Test
    public void checkCtorProps() throws Exception {
        Properties props = new Properties();
        // Only the two required keys are set; the users file, roles, host name and authenticator
        // asserted below must therefore come from defaults.
        props.setProperty("jmx.rmi.registry.port", "6666");
        props.setProperty("jmx.net.slp.enabled", "false");
        JMXConfig config = new JMXConfig(props);
        Assert.assertTrue(config.isAuthFileBased());
        Assert.assertFalse(config.isSlpEnabled());
        Assert.assertEquals(USERS_F, config.getUsersFileName());
        Assert.assertNotNull(config.getSlpConfig());
        Assert.assertEquals(0, config.getSlpLeaseTimeSecs());
        Assert.assertNull(config.getSlpAgentName());
        Assert.assertNotNull(config.getJmxAuthenticator());
        Assert.assertNotNull(config.getAccessController());
        Assert.assertEquals("JmxAdmin", config.getAdminRole());
        Assert.assertEquals("JmxMonitor", config.getMonitorRole());
        Assert.assertEquals(Integer.valueOf(6666), config.getRegistryPort());
        Assert.assertEquals(Constants.localHostName, config.getRmiHostname());
        Assert.assertEquals(serviceURL, config.getServiceUrl());
    }

    @Test
    public void checkCtorSlp() throws Exception {
        Properties props = new Properties();
        props.setProperty("jmx.rmi.registry.port", "6666");
        // Enabling SLP is what makes the agent name and lease time matter; the value 300 is
        // expected back unchanged as an int.
        props.setProperty("jmx.net.slp.enabled", "true");
        props.setProperty("jmx.slp.agent.name", "agent");
        props.setProperty("jmx.slp.lease.time.secs", Integer.toString(300));
        JMXConfig config = new JMXConfig(props);
        Assert.assertTrue(config.isAuthFileBased());
        Assert.assertEquals(USERS_F, config.getUsersFileName());
        Assert.assertTrue(config.isSlpEnabled());
        Assert.assertEquals(300, config.getSlpLeaseTimeSecs());
        Assert.assertEquals("agent", config.getSlpAgentName());
        Assert.assertNotNull(config.getJmxAuthenticator());
        Assert.assertNotNull(config.getAccessController());
        Assert.assertEquals("JmxAdmin", config.getAdminRole());
        Assert.assertEquals("JmxMonitor", config.getMonitorRole());
        Assert.assertEquals(Integer.valueOf(6666), config.getRegistryPort());
        Assert.assertEquals(Constants.localHostName, config.getRmiHostname());
        Assert.assertEquals(serviceURL, config.getServiceUrl());
    }

    @Test
    public void checkCtorSlpNotFileAuth() throws Exception {
        Properties props = new Properties();
        props.setProperty("jmx.rmi.registry.port", "6666");
        // Setting jmx.properties.auth to "no" turns off file-based auth, so the users file,
        // authenticator and access controller are expected to be null while the role names keep
        // their defaults.
        props.setProperty("jmx.properties.auth", "no");
        props.setProperty("jmx.net.slp.enabled", "true");
        props.setProperty("jmx.slp.agent.name", "agent");
        props.setProperty("jmx.slp.lease.time.secs", Integer.toString(300));
        JMXConfig config = new JMXConfig(props);
        Assert.assertFalse(config.isAuthFileBased());
        Assert.assertNull(config.getUsersFileName());
        Assert.assertTrue(config.isSlpEnabled());
        Assert.assertEquals(300, config.getSlpLeaseTimeSecs());
        Assert.assertEquals("agent", config.getSlpAgentName());
        Assert.assertNull(config.getJmxAuthenticator());
        Assert.assertNull(config.getAccessController());
        Assert.assertEquals("JmxAdmin", config.getAdminRole());
        Assert.assertEquals("JmxMonitor", config.getMonitorRole());
        Assert.assertEquals(Integer.valueOf(6666), config.getRegistryPort());
        Assert.assertEquals(Constants.localHostName, config.getRmiHostname());
        Assert.assertEquals(serviceURL, config.getServiceUrl());
    }

    @Test
    public void checkCtorMissingProps() throws Exception {
        // An empty Properties must report both missing keys in one exception, so the constructor
        // is expected to gather errors rather than stop at the first; exactly two errors means no
        // other key is required.
        Properties props = new Properties();
        try {
            new JMXConfig(props);
            Assert.fail();
        } catch (ConfigurationException e) {
            Assert.assertFalse(e.getErrors().isEmpty());
            Assert.assertEquals(2, e.getErrors().size());
            Assert.assertTrue(e.getErrors().contains("Missing property: jmx.rmi.registry.port"));
            Assert.assertTrue(e.getErrors().contains("Missing property: jmx.net.slp.enabled"));
        }
    }

    @Test
    public void checkCtorMissingAuthFile() throws Exception {
        Properties props = new Properties();
        props.setProperty("jmx.rmi.registry.port", "6666");
        props.setProperty("jmx.net.slp.enabled", "false");
        // The users file is the only bad input here, so exactly one error is expected, carrying
        // the "cannot be found" message prefixed with "Error creating authenticator - ".
        props.setProperty("jmx.users.file", "classpath:does.not.exist");
        try {
            new JMXConfig(props);
            Assert.fail();
        } catch (ConfigurationException e) {
            Assert.assertFalse(e.getErrors().isEmpty());
            Assert.assertEquals(1, e.getErrors().size());
            Assert.assertTrue(e.getErrors().contains("Error creating authenticator - classpath:does.not.exist cannot be found"));
        }
    }

    @Test
    public void missingFiles() throws Exception {
        try {
            // Unlike a bad users file, a missing configuration file is expected to escape as
            // FileNotFoundException with the location in its message.
            new JMXConfig("classpath:does.not.exist");
            Assert.fail();
        } catch (FileNotFoundException e) {
            Assert.assertEquals("classpath:does.not.exist cannot be found", e.getMessage());
        }
    }

    // Just for coverage
    @Test
    public void coverPrivateCtor() throws Exception {
        // JMXConfigConstants must declare exactly one constructor that is not accessible; it is
        // then opened and invoked with no arguments via the null array so its body runs.
        Constructor<?>[] ctors = JMXConfigConstants.class.getDeclaredConstructors();
        Assert.assertEquals(1, ctors.length);
        Assert.assertFalse(ctors[0].isAccessible());
        Constructor<?> ctor = ctors[0];
        ctor.setAccessible(true);
        ctor.newInstance((Object[]) null);
    }
}
