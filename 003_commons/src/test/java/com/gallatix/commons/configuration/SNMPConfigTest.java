/*
 * Checks SNMPConfig built from alert.snmp.* properties. The receiver host is required, while the
 * community falls back to "public" and the receiver port to 162 when their keys are absent. A
 * disabled config records no errors and leaves the threshold null. As with SMTPConfig, one errors
 * set is shared by the PropertiesParser and the PasswordChecker, and failures are counted there. A
 * last test invokes the single private constructor of SNMPConfigConstants through reflection.
 */
package com.gallatix.commons.configuration;

import com.gallatix.commons.alerts.configuration.SNMPConfig;
import com.gallatix.commons.alerts.configuration.SNMPConfigConstants;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class SNMPConfigTest {

    private static final String SNMP_HOST = "hostname";
    private static final String SNMP_COMMUNITY = "addc";
    /**
     * Chosen to differ from 162 so happyPathPort can tell an explicit port from the default.
     */
    private static final int SNMP_PORT = 1234;

    @Test
    public void happyPathSimple() throws Exception {
        // A null community and a null port leave both keys unset, so the defaults asserted below
        // apply.
        final Properties props = getProperties(true, null, null);

        final Set<String> errors = new HashSet<>();
        final SNMPConfig config = new SNMPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors));

        Assert.assertTrue(config.isSnmpEnabled());
        Assert.assertEquals(SNMP_HOST, config.getSnmpReceiverHost());
        Assert.assertEquals("public", config.getSnmpCommunity());
        Assert.assertEquals(162, config.getSnmpReceiverPort());
        Assert.assertTrue(errors.isEmpty());
    }

    @Test
    public void happyPathCommunity() throws Exception {
        final Properties props = getProperties(true, SNMP_COMMUNITY, null);

        final Set<String> errors = new HashSet<>();
        final SNMPConfig config = new SNMPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors));

        Assert.assertTrue(config.isSnmpEnabled());
        Assert.assertEquals(SNMP_HOST, config.getSnmpReceiverHost());
        Assert.assertEquals(SNMP_COMMUNITY, config.getSnmpCommunity());
        Assert.assertEquals(162, config.getSnmpReceiverPort());
        Assert.assertTrue(errors.isEmpty());
    }

    @Test
    public void happyPathPort() throws Exception {
        // Only the port is given, so the community still falls back to "public".
        final Properties props = getProperties(true, null, SNMP_PORT);

        final Set<String> errors = new HashSet<>();
        final SNMPConfig config = new SNMPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors));

        Assert.assertTrue(config.isSnmpEnabled());
        Assert.assertEquals(SNMP_HOST, config.getSnmpReceiverHost());
        Assert.assertEquals("public", config.getSnmpCommunity());
        Assert.assertEquals(SNMP_PORT, config.getSnmpReceiverPort());
        Assert.assertTrue(errors.isEmpty());
    }

    @Test
    public void happyPathBoth() throws Exception {
        final Properties props = getProperties(true, SNMP_COMMUNITY, SNMP_PORT);

        final Set<String> errors = new HashSet<>();
        final SNMPConfig config = new SNMPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors));

        Assert.assertTrue(config.isSnmpEnabled());
        Assert.assertEquals(SNMP_HOST, config.getSnmpReceiverHost());
        Assert.assertEquals(SNMP_COMMUNITY, config.getSnmpCommunity());
        Assert.assertEquals(SNMP_PORT, config.getSnmpReceiverPort());
        Assert.assertTrue(errors.isEmpty());
    }

    @Test
    public void happyPathDisabled() throws Exception {
        final Properties props = getProperties(false, null, null);

        final Set<String> errors = new HashSet<>();
        final SNMPConfig config = new SNMPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors));
        Assert.assertNotNull(config);
        Assert.assertFalse(config.isSnmpEnabled());
        Assert.assertTrue(errors.isEmpty());
        Assert.assertNull(config.getThreshold());
    }

    @Test
    public void checkInvalidLevel() throws Exception {
        final Properties props = getProperties(true, null, null);
        // An unknown level name; the error text matches what Enum.valueOf reports, naming the
        // fully qualified enum class.
        props.setProperty("alert.snmp.threshold", "NIGGLE");

        final Set<String> errors = new HashSet<>();
        new SNMPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors));
        Assert.assertFalse(errors.isEmpty());
        Assert.assertEquals("No enum constant com.gallatix.commons.alerts.Level.NIGGLE", errors.toArray()[0]);
    }

    @Test
    public void missingHost() throws Exception {
        final Properties props = getProperties(true, null, null);
        // With community and port left unset, removing the host leaves exactly one error.
        props.remove("alert.snmp.receiver.host");

        final Set<String> errors = new HashSet<>();
        Assert.assertNotNull(new SNMPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors)));
        Assert.assertEquals(1, errors.size());
    }

    /**
     * community and port are nullable so that null means leaving the key out; when enabled is
     * false, only the enabled flag is written.
     */
    private Properties getProperties(boolean enabled, String community, Integer port) {
        final Properties props = new Properties();
        props.setProperty("alert.snmp.enabled", "" + enabled);
        if (enabled) {
            props.setProperty("alert.snmp.receiver.host", SNMP_HOST);

            if (community != null) {
                props.setProperty("alert.snmp.community", community);
            }
            if (port != null) {
                // The port is stored as its decimal string, since Properties values here are text.
                props.setProperty("alert.snmp.receiver.port", port.toString());
            }
        }
        return props;
    }

    @Test
    public void coverPrivateCtors() throws Exception {
        final Constructor<?>[] ctors = SNMPConfigConstants.class.getDeclaredConstructors();
        // Exactly one declared constructor is expected, so ctors[0] below is that constructor.
        Assert.assertEquals(1, ctors.length);

        Assert.assertFalse(ctors[0].isAccessible());

        Constructor<?> ctor = ctors[0];
        // Needed before newInstance because the constructor is not accessible from this class.
        ctor.setAccessible(true);
        // A null argument array is accepted for a constructor with no parameters; the test passes
        // as long as this call does not throw.
        ctor.newInstance((Object[]) null);
    }

}
