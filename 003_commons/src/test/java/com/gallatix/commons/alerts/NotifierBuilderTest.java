/*
 * Tests that NotifierFactory assembles a MultiNotifier whose child count tracks which of the SMTP,
 * SNMP and SMS channels are enabled and fully configured. Each test builds a Properties set,
 * either by hand or through getParser, and wraps it in a PropertiesParser and a PasswordChecker
 * that share the errors set. From these it builds SMTPConfig, SNMPConfig and SMSConfig, passes
 * them to buildNotifier and asserts the child count. The assertions expect one child even when
 * every channel is off, so each working channel adds one to that base. setUp must run first,
 * because the JNDI-based SMTP tests look up the mail session it binds.
 */
package com.gallatix.commons.alerts;

import com.gallatix.commons.alerts.configuration.SMSConfig;
import com.gallatix.commons.alerts.configuration.SMTPConfig;
import com.gallatix.commons.alerts.configuration.SNMPConfig;
import com.gallatix.commons.alerts.sms.twilio.TwilioSmsSender;
import com.gallatix.commons.alerts.snmp.DefaultSNMPVarBindsBuilder;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.mail.Session;
import javax.naming.Context;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class NotifierBuilderTest {
    /**
     * Written into alert.snmp.receiver.port by getParser, so SNMP tests do not depend on the
     * receiver's default port.
     */
    private static final int DEFAULT_TRAP_PORT = 13162;
    private NotifierFactory builder;
    private NotificationTexts texts;
    private SNMPVarBindsBuilder varBindBuilder;
    /**
     * Collects configuration and password-check messages; it is recreated in setUp so that no test
     * sees another test's errors.
     */
    private Set<String> errors;

    @Before
    public void setUp() throws Exception {
        errors = new HashSet<String>();
        texts = new DefaultNotificationTexts();
        builder = NotifierFactory.getInstance();
        varBindBuilder = new DefaultSNMPVarBindsBuilder();

        // Points JNDI lookups at the mock factory, so that a lookup of "mail/session" from SMTP
        // configuration resolves to the Session bound below and not to a real naming service.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, MockInitialContextFactory.class.getName());
        Properties props = new Properties();
        props.setProperty("mail.smtp.host", "localhost");

        // JavaMail caches the first default Session in the JVM, so later setUp runs bind that same
        // cached session.
        Session session = Session.getDefaultInstance(props);

        MockInitialContextFactory.bind("mail/session", session);
    }

    @Test
    public void testBuildNotifierSimple() throws Exception {

        // With no channel configurations passed, the factory is still expected to produce one
        // child notifier.
        MultiNotifier notifier = (MultiNotifier) builder.buildNotifier("test", texts);
        Assert.assertEquals(1, notifier.getNotifiers().size());
    }

    @Test
    public void testBuildNotifierAllWithAuth() throws Exception {
        // Arguments: SMTP user and password on, SNMP enabled on localhost:13162 with community
        // "public", and SMS on, so all three channels plus the base give four.
        PropertiesParser parser = getParser(true, true, "localhost", DEFAULT_TRAP_PORT, "public", true);
        PasswordChecker checker = new PasswordChecker(parser.getProperties(), errors);
        SMTPConfig smtpConf = new SMTPConfig(parser, checker);
        SNMPConfig snmpConf = new SNMPConfig(parser, checker);
        SMSConfig smsConf = new SMSConfig(parser, checker);

        MultiNotifier notifier = (MultiNotifier) builder.buildNotifier("test", smtpConf, snmpConf, smsConf, texts,
                varBindBuilder);
        Assert.assertEquals(4, notifier.getNotifiers().size());
    }

    @Test
    public void testBuildNotifierAllWithNoAuth() throws Exception {
        // Same as the auth case except that SMTP credentials are omitted; the count stays at four,
        // so SMTP is expected to build without user and password.
        PropertiesParser parser = getParser(false, true, "localhost", DEFAULT_TRAP_PORT, "public", true);
        PasswordChecker checker = new PasswordChecker(parser.getProperties(), errors);
        SMTPConfig smtpConf = new SMTPConfig(parser, checker);
        SNMPConfig snmpConf = new SNMPConfig(parser, checker);
        SMSConfig smsConf = new SMSConfig(parser, checker);
        MultiNotifier notifier = (MultiNotifier) builder.buildNotifier("test", smtpConf, snmpConf, smsConf, texts,
                varBindBuilder);
        Assert.assertEquals(4, notifier.getNotifiers().size());
    }

    @Test
    public void testBuildNotifierNoSMTP() throws Exception {
        PropertiesParser parser = getParser(false, true, "localhost", DEFAULT_TRAP_PORT, "public", false);
        // getParser always enables SMTP, so it is switched off here before the configs read the
        // parser. That leaves SNMP plus the base, which is two.
        parser.getProperties().setProperty("alert.smtp.enabled", "false");
        PasswordChecker checker = new PasswordChecker(parser.getProperties(), errors);
        SMTPConfig smtpConf = new SMTPConfig(parser, checker);
        SNMPConfig snmpConf = new SNMPConfig(parser, checker);
        SMSConfig smsConf = new SMSConfig(parser, checker);
        MultiNotifier notifier = (MultiNotifier) builder.buildNotifier("test", smtpConf, snmpConf, smsConf, texts,
                varBindBuilder);
        Assert.assertEquals(2, notifier.getNotifiers().size());
    }

    @Test
    public void testBuildNotifierSNMPWithDefaults() throws Exception {
        // Only the SNMP host is given, with no port or community. The expected count of two means
        // SNMP still builds, and SMTP and SMS stay off.
        Properties props = new Properties();
        props.setProperty("alert.smtp.enabled", "false");
        props.setProperty("alert.snmp.enabled", "true");
        props.setProperty("alert.snmp.receiver.host", "localhost");
        // A null error set is passed here, unlike the other tests, so the parser must tolerate
        // having nowhere to record errors.
        PropertiesParser parser = new PropertiesParser(props, null);
        PasswordChecker checker = new PasswordChecker(parser.getProperties(), errors);
        SMTPConfig smtpConf = new SMTPConfig(parser, checker);
        SNMPConfig snmpConf = new SNMPConfig(parser, checker);
        SMSConfig smsConf = new SMSConfig(parser, checker);
        MultiNotifier notifier = (MultiNotifier) builder.buildNotifier("test", smtpConf, snmpConf, smsConf, texts,
                varBindBuilder);
        Assert.assertEquals(2, notifier.getNotifiers().size());
    }

    @Test
    public void testBuildNotifierNoSNMP() throws Exception {
        // SNMP disabled while SMTP with auth and SMS stay on: two channels plus the base give
        // three.
        PropertiesParser parser = getParser(true, false, "localhost", DEFAULT_TRAP_PORT, "public", true);
        PasswordChecker checker = new PasswordChecker(parser.getProperties(), errors);
        SMTPConfig smtpConf = new SMTPConfig(parser, checker);
        SNMPConfig snmpConf = new SNMPConfig(parser, checker);
        SMSConfig smsConf = new SMSConfig(parser, checker);
        MultiNotifier notifier = (MultiNotifier) builder.buildNotifier("test", smtpConf, snmpConf, smsConf, texts,
                varBindBuilder);
        Assert.assertEquals(3, notifier.getNotifiers().size());
    }

    @Test
    public void testBuildNotifierNoSNMPorSMTP() throws Exception {

        // Every channel is explicitly disabled, leaving only the base notifier.
        Properties props = new Properties();
        props.setProperty("alert.smtp.enabled", "false");
        props.setProperty("alert.snmp.enabled", "false");
        props.setProperty("alert.sms.enabled", "false");
        PropertiesParser parser = new PropertiesParser(props, errors);
        PasswordChecker checker = new PasswordChecker(parser.getProperties(), errors);
        SMTPConfig smtpConf = new SMTPConfig(parser, checker);
        SNMPConfig snmpConf = new SNMPConfig(parser, checker);
        SMSConfig smsConf = new SMSConfig(parser, checker);
        MultiNotifier notifier = (MultiNotifier) builder.buildNotifier("test", smtpConf, snmpConf, smsConf, texts,
                varBindBuilder);
        Assert.assertEquals(1, notifier.getNotifiers().size());
    }

    @Test
    public void testBuildNotifierSNMPFail() throws Exception {
        // SNMP is enabled but no receiver host is given, so the SNMP notifier is expected to be
        // dropped rather than fail the build, leaving the count at one.
        Properties props = new Properties();
        props.setProperty("alert.smtp.enabled", "false");
        props.setProperty("alert.snmp.enabled", "true");
        props.setProperty("alert.sms.enabled", "false");
        PropertiesParser parser = new PropertiesParser(props, errors);
        PasswordChecker checker = new PasswordChecker(parser.getProperties(), errors);
        SMTPConfig smtpConf = new SMTPConfig(parser, checker);
        SNMPConfig snmpConf = new SNMPConfig(parser, checker);
        SMSConfig smsConf = new SMSConfig(parser, checker);
        MultiNotifier notifier = (MultiNotifier) builder.buildNotifier("test", smtpConf, snmpConf, smsConf, texts,
                varBindBuilder);
        Assert.assertEquals(1, notifier.getNotifiers().size());
    }

    @Test
    public void testBuildNotifierJndi() throws Exception {
        // SMTP is configured through the JNDI name bound in setUp instead of a host, with from and
        // to addresses set; the expected two is SMTP plus the base.
        Properties props = new Properties();
        props.setProperty("alert.smtp.enabled", "true");
        props.setProperty("alert.snmp.enabled", "false");
        props.setProperty("alert.sms.enabled", "false");
        props.setProperty("alert.smtp.jndi", "mail/session"); // NOI18N
        props.setProperty("alert.smtp.from", "sender@mail.example.com"); // NOI18N
        props.setProperty("alert.smtp.to", "recipient@mail.example.com"); // NOI18N
        PropertiesParser parser = new PropertiesParser(props, errors);
        PasswordChecker checker = new PasswordChecker(parser.getProperties(), errors);
        SMTPConfig smtpConf = new SMTPConfig(parser, checker);
        SNMPConfig snmpConf = new SNMPConfig(parser, checker);
        SMSConfig smsConf = new SMSConfig(parser, checker);
        MultiNotifier notifier = (MultiNotifier) builder.buildNotifier("test", smtpConf, snmpConf, smsConf, texts,
                varBindBuilder);
        Assert.assertEquals(2, notifier.getNotifiers().size());
    }

    @Test
    public void testBuildNotifierJndiFail1() throws Exception {
        Properties props = new Properties();
        props.setProperty("alert.smtp.enabled", "true");
        props.setProperty("alert.snmp.enabled", "false");
        props.setProperty("alert.sms.enabled", "false");
        // This JNDI name is not bound in the mock context, and the recipient below has no '@'. The
        // count of one means SMTP is skipped, and the build still completes.
        props.setProperty("alert.smtp.jndi", "mail/bull"); // NOI18N
        props.setProperty("alert.smtp.from", "sender@mail.example.com"); // NOI18N
        props.setProperty("alert.smtp.to", "recipient#mail.example"); // NOI18N
        PropertiesParser parser = new PropertiesParser(props, errors);
        PasswordChecker checker = new PasswordChecker(parser.getProperties(), errors);
        SMTPConfig smtpConf = new SMTPConfig(parser, checker);
        SNMPConfig snmpConf = new SNMPConfig(parser, checker);
        SMSConfig smsConf = new SMSConfig(parser, checker);
        MultiNotifier notifier = (MultiNotifier) builder.buildNotifier("test", smtpConf, snmpConf, smsConf, texts,
                varBindBuilder);
        Assert.assertEquals(1, notifier.getNotifiers().size());
    }

    /**
     * Check that a jndi configured SMTP notifier is not added if the 'alert.smtp.to' addresses are not set.
     */
    @Test
    public void testBuildNotifierJndiFailNoAlertTo() throws Exception {
        Properties props = new Properties();
        props.setProperty("alert.smtp.enabled", "true");
        props.setProperty("alert.sms.enabled", "false");
        props.setProperty("alert.snmp.enabled", "false");
        props.setProperty("alert.smtp.jndi", "mail/session"); // NOI18N
        PropertiesParser parser = new PropertiesParser(props, errors);
        PasswordChecker checker = new PasswordChecker(parser.getProperties(), errors);
        SMTPConfig smtpConf = new SMTPConfig(parser, checker);
        SNMPConfig snmpConf = new SNMPConfig(parser, checker);
        SMSConfig smsConf = new SMSConfig(parser, checker);
        MultiNotifier notifier = (MultiNotifier) builder.buildNotifier("test", smtpConf, snmpConf, smsConf, texts,
                varBindBuilder);
        Assert.assertEquals(1, notifier.getNotifiers().size());
    }

    @Test
    public void testBuildNotifierStatic() throws Exception {
        // Same configuration as testBuildNotifierAllWithAuth, but built through the static
        // getNotifier instead of the instance from getInstance; both are expected to yield four
        // children.
        PropertiesParser parser = getParser(true, true, "localhost", DEFAULT_TRAP_PORT, "public", true);
        PasswordChecker checker = new PasswordChecker(parser.getProperties(), errors);
        SMTPConfig smtpConf = new SMTPConfig(parser, checker);
        SNMPConfig snmpConf = new SNMPConfig(parser, checker);
        SMSConfig smsConf = new SMSConfig(parser, checker);

        MultiNotifier notifier = (MultiNotifier) NotifierFactory.getNotifier("test", smtpConf, snmpConf, smsConf, texts,
                varBindBuilder);
        Assert.assertEquals(4, notifier.getNotifiers().size());
    }

    /**
     * Builds the shared test configuration. SMTP is always enabled with a host and addresses, and
     * only its credentials depend on auth. The SNMP receiver host, port and community are written
     * even when enabled is false, so only the enabled flag changes between cases. The SMS keys and
     * the Twilio provider class are written only when sms is true. The parser reports into the
     * shared errors set.
     */
    private PropertiesParser getParser(boolean auth, boolean enabled, String host, int port, String community,
            boolean sms) {
        Properties props = new Properties();
        props.setProperty("alert.smtp.enabled", "true");
        props.setProperty("alert.smtp.host", "smtp.mail.example"); // NOI18N
        if (auth) {
            props.setProperty("alert.smtp.user", "thing"); // NOI18N
            props.setProperty("alert.smtp.password", "PASSWORD_PLACEHOLDER"); // NOI18N
        }
        props.setProperty("alert.smtp.from", "sender@mail.example.com"); // NOI18N
        props.setProperty("alert.smtp.to", "recipient@mail.example.com"); // NOI18N
        props.setProperty("alert.snmp.enabled", Boolean.toString(enabled));
        props.setProperty("alert.snmp.receiver.host", host); // NOI18N
        props.setProperty("alert.snmp.receiver.port", Integer.toString(port)); // NOI18N
        props.setProperty("alert.snmp.community", community); // NOI18N

        props.setProperty("alert.sms.enabled", Boolean.toString(sms));
        if (sms) {
            props.setProperty("alert.sms.account.sid", "accoiunt_sid"); // NOI18N
            props.setProperty("alert.sms.auth.token", "auth_token"); // NOI18N
            props.setProperty("alert.sms.from", "34900000001");
            props.setProperty("alert.sms.to", "34600000002");
            props.setProperty("alert.sms.provider.class", TwilioSmsSender.class.getName());
        }
        return new PropertiesParser(props, errors);

    }
}
