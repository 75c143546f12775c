/*
 * Exercises SMTPConfig construction from a Properties set, checking which fields end up set or
 * null for host-based, JNDI-based, unauthenticated and disabled setups. Each test builds its
 * properties with getProperties. It then hands the same Properties and the same errors set to both
 * a PropertiesParser and a PasswordChecker, so problems found by either helper land in one place.
 * Bad input is expected not to make the constructor throw; the tests count or inspect the strings
 * gathered in the errors set instead.
 */
package com.gallatix.commons.configuration;

import com.gallatix.commons.alerts.configuration.SMTPConfig;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class SMTPConfigTest {
    /**
     * Seed values written by getProperties and compared against the getters; TO_MAILS holds two
     * comma-separated addresses so the list form of alert.smtp.to is covered.
     */
    private static final String JNDI_NAME = "env/mail/session";
    private static final String TO_MAILS = "you@there.com,him@aswell.com";
    private static final String MAIL_HOST = "mail.host";
    private static final String FROM_MAIL = "from@here.es";
    private static final String USER = "username";
    private static final String PASS = "password";

    @Test
    public void happyPathHost() throws Exception {
        // Enabled, host mode, authenticated: host, from, to, user and password are all written.
        final Properties props = getProperties(true, false, true);

        final Set<String> errors = new HashSet<>();
        final SMTPConfig config = new SMTPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors));

        Assert.assertTrue(config.isSmtpEnabled());
        Assert.assertEquals(MAIL_HOST, config.getSmtpHost());
        Assert.assertEquals(TO_MAILS, config.getSmtpTo());
        Assert.assertEquals(FROM_MAIL, config.getSmtpFrom());
        Assert.assertEquals(USER, config.getSmtpUser());
        // The password getter returns an object rather than a string, so the plain text is read
        // through getPasswd.
        Assert.assertEquals(PASS, config.getSmtpPasswrd().getPasswd());
        Assert.assertNull(config.getSmtpJndi());
        Assert.assertTrue(errors.isEmpty());
    }

    @Test
    public void happyPathJndi() throws Exception {
        // JNDI mode writes only jndi and to; host, from and credentials are never set, which the
        // null asserts below depend on.
        final Properties props = getProperties(true, true, false);

        final Set<String> errors = new HashSet<>();
        final SMTPConfig config = new SMTPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors));

        Assert.assertTrue(config.isSmtpEnabled());
        Assert.assertEquals(TO_MAILS, config.getSmtpTo());
        Assert.assertEquals(JNDI_NAME, config.getSmtpJndi());
        Assert.assertNull(config.getSmtpHost());
        Assert.assertNull(config.getSmtpFrom());
        Assert.assertNull(config.getSmtpUser());
        Assert.assertNull(config.getSmtpPasswrd());
        Assert.assertTrue(errors.isEmpty());
    }

    @Test
    public void happyPathNoAuth() throws Exception {
        // With auth false, alert.smtp.authenticated=false is still written, so the absent user and
        // password must not produce errors.
        final Properties props = getProperties(true, false, false);

        final Set<String> errors = new HashSet<>();
        final SMTPConfig config = new SMTPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors));

        Assert.assertTrue(config.isSmtpEnabled());
        Assert.assertEquals(MAIL_HOST, config.getSmtpHost());
        Assert.assertEquals(TO_MAILS, config.getSmtpTo());
        Assert.assertEquals(FROM_MAIL, config.getSmtpFrom());
        Assert.assertNull(config.getSmtpUser());
        Assert.assertNull(config.getSmtpPasswrd());
        Assert.assertNull(config.getSmtpJndi());
        Assert.assertTrue(errors.isEmpty());
        Assert.assertTrue(errors.isEmpty());
    }

    @Test
    public void happyPathDisabled() throws Exception {
        // Only alert.smtp.enabled=false is written, yet errors must stay empty, so a disabled
        // config has to skip checking the keys that are otherwise required.
        final Properties props = getProperties(false, false, false);

        final Set<String> errors = new HashSet<>();
        final SMTPConfig config = new SMTPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors));

        Assert.assertFalse(config.isSmtpEnabled());
        Assert.assertTrue(errors.isEmpty());
        // No default threshold is filled in when SMTP is disabled.
        Assert.assertNull(config.getThreshold());
    }

    @Test
    public void checkInvalidLevel() throws Exception {
        final Properties props = getProperties(true, false, false);
        // An unknown level name; the expected message is the text Enum.valueOf gives its
        // IllegalArgumentException, so the failure is recorded as that message instead of escaping
        // the constructor.
        props.setProperty("alert.smtp.threshold", "NIGGLE");

        final Set<String> errors = new HashSet<>();
        final SMTPConfig config = new SMTPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors));

        Assert.assertNotNull(config);
        Assert.assertFalse(errors.isEmpty());
        Assert.assertEquals("No enum constant com.gallatix.commons.alerts.Level.NIGGLE", errors.toArray()[0]);
    }

    @Test
    public void missingUser() throws Exception {
        final Properties props = getProperties(true, false, true);
        // Host mode with only the user removed; the password is still present, so exactly one
        // error is expected.
        props.remove("alert.smtp.user");

        final Set<String> errors = new HashSet<>();
        Assert.assertNotNull(new SMTPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors)));
        Assert.assertEquals(1, errors.size());
    }

    @Test
    public void missingPassword() throws Exception {
        final Properties props = getProperties(true, false, true);
        props.remove("alert.smtp.password");

        final Set<String> errors = new HashSet<>();
        Assert.assertNotNull(new SMTPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors)));
        Assert.assertEquals(1, errors.size());
    }

    @Test
    public void missingHost() throws Exception {
        final Properties props = getProperties(true, false, false);
        // In host mode with only the host removed, from and to stay valid and give no further
        // errors.
        props.remove("alert.smtp.host");

        final Set<String> errors = new HashSet<>();
        Assert.assertNotNull(new SMTPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors)));
        Assert.assertEquals(1, errors.size());
    }

    @Test
    public void missingHostFromTo() throws Exception {
        final Properties props = getProperties(true, false, false);
        props.remove("alert.smtp.host");
        props.remove("alert.smtp.from");
        // Three required keys removed give three errors; because errors is a Set, the three
        // messages must differ or they would collapse and the count would drop.
        props.remove("alert.smtp.to");

        final Set<String> errors = new HashSet<>();
        Assert.assertNotNull(new SMTPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors)));
        Assert.assertEquals(3, errors.size());
    }

    @Test
    public void missingToWithJndi() throws Exception {
        final Properties props = getProperties(true, true, false);
        // In JNDI mode the recipient list is still required, so removing it gives one error even
        // though host and from were never set.
        props.remove("alert.smtp.to");

        final Set<String> errors = new HashSet<>();
        Assert.assertNotNull(new SMTPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors)));
        Assert.assertEquals(1, errors.size());
    }

    @Test
    public void badFromEMail() throws Exception {
        final Properties props = getProperties(true, false, false);
        // A from value that is not an address; the contains check shows the recorded error text is
        // the offending value itself.
        props.setProperty("alert.smtp.from", "ba+email.clobber");

        final Set<String> errors = new HashSet<>();
        Assert.assertNotNull(new SMTPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors)));
        Assert.assertEquals(1, errors.size());
        Assert.assertTrue(errors.contains("ba+email.clobber"));
    }

    @Test
    public void badToEMail() throws Exception {
        final Properties props = getProperties(true, false, false);
        // One bad entry between two valid addresses; only that entry is reported, so each
        // comma-separated address is checked on its own.
        props.setProperty("alert.smtp.to", "silly.me@somewhere.net,ba+email.clobber,happy@dwarves.org");

        final Set<String> errors = new HashSet<>();
        Assert.assertNotNull(new SMTPConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors)));
        Assert.assertEquals(1, errors.size());
        Assert.assertTrue(errors.contains("ba+email.clobber"));
    }

    /**
     * enabled gates every other key, jndi picks JNDI mode over host mode, and auth only matters in
     * host mode, where true also adds user and password.
     */
    private Properties getProperties(boolean enabled, boolean jndi, boolean auth) {
        final Properties props = new Properties();
        // Concatenating with the empty string turns the boolean into "true" or "false".
        props.setProperty("alert.smtp.enabled", "" + enabled);
        if (enabled) {
            if (jndi) {
                props.setProperty("alert.smtp.jndi", JNDI_NAME);
                props.setProperty("alert.smtp.to", TO_MAILS);

            } else {
                props.setProperty("alert.smtp.authenticated", Boolean.toString(auth));
                props.setProperty("alert.smtp.host", MAIL_HOST);
                props.setProperty("alert.smtp.from", FROM_MAIL);
                props.setProperty("alert.smtp.to", TO_MAILS);
                if (auth) {
                    props.setProperty("alert.smtp.user", USER);
                    props.setProperty("alert.smtp.password", PASS);
                }
            }
        }
        return props;
    }

}
