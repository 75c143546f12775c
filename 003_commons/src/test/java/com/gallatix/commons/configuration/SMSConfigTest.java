/*
 * Tests build SMSConfig from Properties through a PropertiesParser and a PasswordChecker that
 * share one errors set. getProperties supplies either the five alert.sms.* keys plus the enabled
 * flag, or only the flag. Each test removes or corrupts keys and then checks the accessors or the
 * number of collected errors. Bad or missing values are expected to be added to that set while
 * construction still succeeds. One more test calls the constructor of SMSConfigConstants through
 * reflection.
 */
package com.gallatix.commons.configuration;

import com.gallatix.commons.alerts.Level;
import com.gallatix.commons.alerts.configuration.SMSConfig;
import com.gallatix.commons.alerts.configuration.SMSConfigConstants;
import com.gallatix.commons.alerts.sms.textlocal.TextLocalSmsSender;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * JUnit test cases for SMSConfig
 *
 */
public class SMSConfigTest {
    /**
     * Three comma-separated numbers with spaces; getSmsToNumbers is expected to split them into 3
     * entries while getSmsTo returns the raw string.
     */
    private static final String SMS_TO = "34900000001, 34900000002, 34900000003";
    private static final String SMS_FROM = "SENDER";
    private static final String SMS_SID = "TEST_ACCOUNT_SID";
    private static final String SMS_TOK = "TEST_AUTH_TOKEN";
    /**
     * The provider is set as a class name and is expected back as the same string.
     */
    private static final String SMS_IMPL = TextLocalSmsSender.class.getName();

    @Test
    public void happyPathEnabled() throws Exception {
        Properties props = getProperties(true);
        Set<String> errors = new HashSet<String>();
        SMSConfig config = new SMSConfig((new PropertiesParser(props, errors)), new PasswordChecker(props, errors));
        Assert.assertTrue(config.isSmsEnabled());
        Assert.assertEquals(SMS_SID, config.getAccountSid());
        Assert.assertEquals(SMS_IMPL, config.getProviderImplClass());
        Assert.assertEquals(SMS_TO, config.getSmsTo());
        Assert.assertEquals(3L, config.getSmsToNumbers().size());
        // The token is read through the PasswordChecker and returned as an object whose getPasswd
        // gives the configured text.
        Assert.assertEquals(SMS_TOK, config.getAuthToken().getPasswd());
        Assert.assertEquals(SMS_FROM, config.getSmsFrom());
        Assert.assertTrue(errors.isEmpty());
        // No alert.sms.threshold is set, so WARN is the value the test expects when that key is
        // absent and SMS is enabled.
        Assert.assertEquals(Level.WARN, config.getAlertThreshold());
    }

    @Test
    public void happyPathDisabled() throws Exception {
        // Only the enabled flag is set, yet no errors are expected, so the other keys are required
        // only when SMS is enabled.
        Properties props = getProperties(false);
        Set<String> errors = new HashSet<String>();
        SMSConfig config = new SMSConfig((new PropertiesParser(props, errors)), new PasswordChecker(props, errors));
        Assert.assertFalse(config.isSmsEnabled());
        Assert.assertTrue(errors.isEmpty());
        Assert.assertNull(config.getThreshold());
    }

    @Test
    public void checkInvalidLevel() throws Exception {
        Properties props = getProperties(true);
        // Not a Level constant; the expected error is the standard text of the
        // IllegalArgumentException from Enum.valueOf.
        props.setProperty("alert.sms.threshold", "NIGGLE");
        Set<String> errors = new HashSet<String>();
        SMSConfig config = new SMSConfig((new PropertiesParser(props, errors)), new PasswordChecker(props, errors));
        Assert.assertNotNull(config);
        Assert.assertFalse(errors.isEmpty());
        Assert.assertEquals("No enum constant com.gallatix.commons.alerts.Level.NIGGLE", errors.toArray()[0]);
    }

    @Test
    public void missingFrom() throws Exception {
        Properties props = getProperties(true);
        Set<String> errors = new HashSet<String>();
        props.remove("alert.sms.from");
        Assert.assertNotNull(new SMSConfig((new PropertiesParser(props, errors)), new PasswordChecker(props, errors)));
        Assert.assertEquals(1L, errors.size());
    }

    @Test
    public void missingTo() throws Exception {
        Properties props = getProperties(true);
        Set<String> errors = new HashSet<String>();
        props.remove("alert.sms.to");
        Assert.assertNotNull(new SMSConfig((new PropertiesParser(props, errors)), new PasswordChecker(props, errors)));
        Assert.assertEquals(1L, errors.size());
    }

    @Test
    public void missingSid() throws Exception {
        Properties props = getProperties(true);
        Set<String> errors = new HashSet<String>();
        props.remove("alert.sms.account.sid");
        Assert.assertNotNull(new SMSConfig((new PropertiesParser(props, errors)), new PasswordChecker(props, errors)));
        Assert.assertEquals(1L, errors.size());
    }

    @Test
    public void missingToken() throws Exception {
        Properties props = getProperties(true);
        Set<String> errors = new HashSet<String>();
        props.remove("alert.sms.auth.token");
        Assert.assertNotNull(new SMSConfig((new PropertiesParser(props, errors)), new PasswordChecker(props, errors)));
        Assert.assertEquals(1L, errors.size());
    }

    @Test
    public void missingProvider() throws Exception {
        Properties props = getProperties(true);
        Set<String> errors = new HashSet<String>();
        props.remove("alert.sms.provider.class");
        Assert.assertNotNull(new SMSConfig((new PropertiesParser(props, errors)), new PasswordChecker(props, errors)));
        Assert.assertEquals(1L, errors.size());
    }

    @Test
    public void missingAll() throws Exception {
        Properties props = getProperties(true);
        Set<String> errors = new HashSet<String>();
        props.remove("alert.sms.from");
        props.remove("alert.sms.to");
        props.remove("alert.sms.account.sid");
        props.remove("alert.sms.auth.token");
        props.remove("alert.sms.provider.class");
        Assert.assertNotNull(new SMSConfig((new PropertiesParser(props, errors)), new PasswordChecker(props, errors)));
        // Five removed keys give five distinct messages in the set, one for each key.
        Assert.assertEquals(5L, errors.size());
    }

    private Properties getProperties(boolean enabled) {
        Properties props = new Properties();
        // Concatenating with an empty string gives "true" or "false".
        props.setProperty("alert.sms.enabled", "" + enabled);
        if (enabled) {
            props.setProperty("alert.sms.account.sid", SMS_SID);
            props.setProperty("alert.sms.from", SMS_FROM);
            props.setProperty("alert.sms.to", SMS_TO);
            props.setProperty("alert.sms.auth.token", SMS_TOK);
            props.setProperty("alert.sms.provider.class", SMS_IMPL);
        }
        return props;
    }

    @Test
    public void coverPrivateCtors() throws Exception {
        // SMSConfigConstants is expected to declare exactly one constructor, with its accessible
        // flag still false.
        Constructor<?>[] ctors = SMSConfigConstants.class.getDeclaredConstructors();
        Assert.assertEquals(1L, ctors.length);
        Assert.assertFalse(ctors[0].isAccessible());
        Constructor<?> ctor = ctors[0];
        ctor.setAccessible(true);
        // Casting null to Object[] passes no arguments, calling the no-argument constructor after
        // setAccessible(true).
        ctor.newInstance((Object[]) null);
    }
}
