/*
 * Tests CorbaClientConfig through the MockConfiguration subclass. Each config is built either from
 * a Properties object made by getProperties or from a classpath properties file, and the tests
 * then check the flags, sub-configs, naming values and ORB properties it exposes. Each failing
 * case removes keys from a property set with the alert channels and SAS on and expects the
 * constructor to throw ConfigurationException with an exact error count, so one missing key must
 * give one error and several missing keys must give one error each. checkOrbProperties builds
 * several configs in sequence from one mutated Properties object, so the order of its steps
 * matters.
 */
package com.gallatix.commons.iiop.configuration;

import com.gallatix.commons.alerts.sms.textlocal.TextLocalSmsSender;
import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.naming.MockInitialContextFactory;
import com.gallatix.commons.properties.PropertiesLoader;

import java.util.Properties;

import javax.naming.Context;

import org.junit.Assert;
import org.junit.Test;
import org.omg.CORBA.ORB;

public class CorbaClientConfigTest {

    private static final String CL_NAME           = "test-client";
    private static final String GSSUP_USR         = "username";
    private static final String GSSUP_PWD         = "password";

    /**
     * Of these constants only CL_NAME, GSSUP_USR and GSSUP_PWD are asserted against; the SMS, SMTP
     * and SNMP values are only placed into the property set so that the enabled channels pass
     * validation.
     */
    private static final String SMS_TO            = "15550100001, 15550100002, 15550100003";
    private static final String SMS_FROM          = "SENDER";
    private static final String SMS_SID           = "sms-account-sid";
    private static final String SMS_TOK           = "sms-auth-token";
    /**
     * The provider class is given by fully qualified class name, taken from the class literal.
     */
    private static final String SMS_IMPL          = TextLocalSmsSender.class.getName();

    private static final String TO_MAILS          = "you@mail.example,him@mail.example";
    private static final String MAIL_HOST         = "mail.example";
    private static final String FROM_MAIL         = "from@sender.example";
    private static final String USER              = "username";
    private static final String PASS              = "password";

    private static final String SNMP_HOST         = "hostname";

    @Test
    public void happyPathSimple() throws Exception {
        // With every flag false, getProperties adds no GSSUP, alert or naming keys, but
        // orb.properties.file is still set.
        Properties props = getProperties(false, false, false, false, false, false);

        MockConfiguration config = new MockConfiguration("Mock", props);

        Assert.assertFalse(config.isSasEnabled());
        Assert.assertNotNull(config.getSslConfig());
        Assert.assertFalse(config.getSslConfig().isSslEnabled());

        Assert.assertNotNull(config.getSmsConfig());
        Assert.assertFalse(config.getSmsConfig().isSmsEnabled());

        Assert.assertNotNull(config.getSnmpConfig());
        Assert.assertFalse(config.getSnmpConfig().isSnmpEnabled());

        Assert.assertNotNull(config.getSmtpConfig());
        Assert.assertFalse(config.getSmtpConfig().isSmtpEnabled());

        Assert.assertNotNull(config.getNamingConfig());
        // Naming is expected to be unavailable when none of the JNDI keys are present.
        Assert.assertFalse(config.getNamingConfig().isAvailable());

        // getInternalObject is expected to return the first constructor argument unchanged.
        Assert.assertEquals("Mock", config.getInternalObject());

        // A notifier is expected even with every alert channel off, because MockConfiguration
        // creates one whenever the parser has no errors.
        Assert.assertNotNull(config.getNotifier());
    }

    @Test
    public void happyPathAllOn() throws Exception {
        Properties props = getProperties(true, true, true, true, true, true);

        MockConfiguration config = new MockConfiguration("Mock", props);

        Assert.assertTrue(config.isSasEnabled());
        Assert.assertNotNull(config.getSslConfig());
        Assert.assertTrue(config.getSslConfig().isSslEnabled());

        Assert.assertNotNull(config.getSmsConfig());
        Assert.assertTrue(config.getSmsConfig().isSmsEnabled());

        Assert.assertNotNull(config.getSnmpConfig());
        Assert.assertTrue(config.getSnmpConfig().isSnmpEnabled());

        Assert.assertNotNull(config.getSmtpConfig());
        Assert.assertTrue(config.getSmtpConfig().isSmtpEnabled());

        Assert.assertNotNull(config.getNamingConfig());
        Assert.assertTrue(config.getNamingConfig().isAvailable());
        Assert.assertEquals(MockInitialContextFactory.class.getName(), config.getNamingConfig().getInitialContextFactory());
        Assert.assertEquals("ecn:/Base", config.getNamingConfig().getProviderUrl());
        Assert.assertEquals("user", config.getNamingConfig().getSecurityPrincipal());
        Assert.assertEquals("com.gallatix.jndi.urls", config.getNamingConfig().getUrlPackagePrefixes());
        // ORB.init() with no arguments gives the default ORB instance, which the naming
        // environment is built against.
        Assert.assertNotNull(config.getNamingConfig().getNamingEnvironment(ORB.init()));

        Assert.assertEquals("Mock", config.getInternalObject());

        Assert.assertEquals(CL_NAME, config.getClientName());
        // Properties equality compares entries, so this checks that the config exposes the same
        // key/value pairs it was given.
        Assert.assertEquals(props, config.getProperties());

        // getProperties never sets a server URL key, so null is expected.
        Assert.assertNull(config.getServerUrl());

        Assert.assertEquals(GSSUP_USR, config.getGssupClientId());
        // The password comes back wrapped and is read through getPasswd.
        Assert.assertEquals(GSSUP_PWD, config.getGssupClientPass().getPasswd());

        Properties orbProps = config.getOrbProperties();
        Assert.assertNotNull(orbProps);
        // The NameService initial reference is expected to equal the naming provider URL, so
        // naming settings feed into the ORB properties.
        Assert.assertEquals("ecn:/Base", orbProps.getProperty("ORBInitRef.NameService"));

        Assert.assertNotNull(config.getUpTime());
        // A config built moments earlier should report under one second, so the string is expected
        // to start with "0." and end with "s", for example "0.004s".
        Assert.assertTrue(config.getUpTime().startsWith("0."));
        Assert.assertTrue(config.getUpTime().endsWith("s"));
    }

    @Test
    public void happyPathAllOnLoaded() throws Exception {
        // The String constructor takes a resource location; test.properties must hold the same
        // values that getProperties gives with every flag true, since the assertions match
        // happyPathAllOn.
        MockConfiguration config = new MockConfiguration("Mock", "classpath:test.properties");

        Assert.assertTrue(config.isSasEnabled());
        Assert.assertNotNull(config.getSslConfig());
        Assert.assertTrue(config.getSslConfig().isSslEnabled());

        Assert.assertNotNull(config.getSmsConfig());
        Assert.assertTrue(config.getSmsConfig().isSmsEnabled());

        Assert.assertNotNull(config.getSnmpConfig());
        Assert.assertTrue(config.getSnmpConfig().isSnmpEnabled());

        Assert.assertNotNull(config.getSmtpConfig());
        Assert.assertTrue(config.getSmtpConfig().isSmtpEnabled());

        Assert.assertNotNull(config.getNamingConfig());
        Assert.assertTrue(config.getNamingConfig().isAvailable());
        Assert.assertEquals(MockInitialContextFactory.class.getName(), config.getNamingConfig().getInitialContextFactory());
        Assert.assertEquals("ecn:/Base", config.getNamingConfig().getProviderUrl());
        Assert.assertEquals("user", config.getNamingConfig().getSecurityPrincipal());
        Assert.assertEquals("com.gallatix.jndi.urls", config.getNamingConfig().getUrlPackagePrefixes());
        Assert.assertNotNull(config.getNamingConfig().getNamingEnvironment(ORB.init()));

        Assert.assertEquals("Mock", config.getInternalObject());

        Assert.assertEquals(CL_NAME, config.getClientName());
        // The file is loaded again separately, so equality compares the config's properties with a
        // fresh load of the same resource.
        Properties props = PropertiesLoader.getInstance().load("classpath:test.properties");
        Assert.assertEquals(props, config.getProperties());

        Assert.assertNull(config.getServerUrl());

        Assert.assertEquals(GSSUP_USR, config.getGssupClientId());
        Assert.assertEquals(GSSUP_PWD, config.getGssupClientPass().getPasswd());

        Properties orbProps = config.getOrbProperties();
        Assert.assertNotNull(orbProps);
        Assert.assertEquals("ecn:/Base", orbProps.getProperty("ORBInitRef.NameService"));
    }
    @Test
    public void happyPathAllOnNoNamingProicipal() throws Exception {
        Properties props = getProperties(true, true, true, true, true, true);
        // The keys are the values of the JNDI Context constants used in getProperties; naming is
        // still expected to be available without them.
        props.remove("java.naming.security.principal");
        props.remove("java.naming.security.credentials");


        MockConfiguration config = new MockConfiguration("Mock", props);

        Assert.assertTrue(config.isSasEnabled());
        Assert.assertNotNull(config.getSslConfig());
        Assert.assertTrue(config.getSslConfig().isSslEnabled());

        Assert.assertNotNull(config.getSmsConfig());
        Assert.assertTrue(config.getSmsConfig().isSmsEnabled());

        Assert.assertNotNull(config.getSnmpConfig());
        Assert.assertTrue(config.getSnmpConfig().isSnmpEnabled());

        Assert.assertNotNull(config.getSmtpConfig());
        Assert.assertTrue(config.getSmtpConfig().isSmtpEnabled());

        Assert.assertNotNull(config.getNamingConfig());
        Assert.assertTrue(config.getNamingConfig().isAvailable());
        Assert.assertEquals(MockInitialContextFactory.class.getName(), config.getNamingConfig().getInitialContextFactory());
        Assert.assertEquals("ecn:/Base", config.getNamingConfig().getProviderUrl());
        // A missing principal is expected to be reported as an empty string, not null.
        Assert.assertEquals("", config.getNamingConfig().getSecurityPrincipal());
        Assert.assertEquals("com.gallatix.jndi.urls", config.getNamingConfig().getUrlPackagePrefixes());
        Assert.assertNotNull(config.getNamingConfig().getNamingEnvironment(ORB.init()));

        Assert.assertEquals("Mock", config.getInternalObject());

        Assert.assertEquals(CL_NAME, config.getClientName());
        Assert.assertEquals(props, config.getProperties());

        Assert.assertNull(config.getServerUrl());

        Assert.assertEquals(GSSUP_USR, config.getGssupClientId());
        Assert.assertEquals(GSSUP_PWD, config.getGssupClientPass().getPasswd());

        Assert.assertNotNull(config.getOrbProperties());
    }

    @Test
    public void missingGssupUser() throws Exception {
        Properties props = getProperties(true, true, true, true, true, true);
        // SAS stays on while only the user id is removed, so exactly one error is expected.
        props.remove("gssup.client.id");

        try {
            new MockConfiguration("Mock", props);

            Assert.fail("Allows SAS without user");
        } catch (ConfigurationException e) {
            Assert.assertEquals(1, e.getErrors().size());
        }
    }

    @Test
    public void missingClientName() throws Exception {
        // namingOn is false in the failing cases, so the JNDI keys are absent and the one expected
        // error must come from the removed key.
        Properties props = getProperties(true, true, true, true, true, false);
        props.remove("client.name");

        try {
            new MockConfiguration("Mock", props);

            Assert.fail("Allows missing client name");
        } catch (ConfigurationException e) {
            Assert.assertEquals(1, e.getErrors().size());
        }
    }

    @Test
    public void missingSasEnabled() throws Exception {
        Properties props = getProperties(true, true, true, true, true, false);
        // A missing sas.enabled is expected to be reported as an error rather than treated as
        // false.
        props.remove("sas.enabled");

        try {
            new MockConfiguration("Mock", props);

            Assert.fail("Allows missing sas enabled");
        } catch (ConfigurationException e) {
            Assert.assertEquals(1, e.getErrors().size());
        }
    }

    @Test
    public void missingClientNameGssupNamePass() throws Exception {
        Properties props = getProperties(true, true, true, true, true, false);
        props.remove("client.name");
        props.remove("gssup.client.id");
        // Three keys removed with SAS on gives three errors, so validation must collect every
        // missing key instead of stopping at the first.
        props.remove("gssup.client.passwd");

        try {
            new MockConfiguration("Mock", props);

            Assert.fail("Allows missing client name");
        } catch (ConfigurationException e) {
            Assert.assertEquals(3, e.getErrors().size());
        }
    }

    @Test
    public void missingSmskey() throws Exception {
        Properties props = getProperties(true, true, true, true, true, false);
        // With SMS enabled, the account SID is a required key.
        props.remove("alert.sms.account.sid");

        try {
            new MockConfiguration("Mock", props);

            Assert.fail("Allows missing SMS account SID");
        } catch (ConfigurationException e) {
            Assert.assertEquals(1, e.getErrors().size());
        }
    }

    @Test
    public void missingSmtpkey() throws Exception {
        Properties props = getProperties(true, true, true, true, true, false);
        // With SMTP enabled, the recipient list is a required key.
        props.remove("alert.smtp.to");

        try {
            new MockConfiguration("Mock", props);

            Assert.fail("Allows missing SMTP mail to");
        } catch (ConfigurationException e) {
            Assert.assertEquals(1, e.getErrors().size());
        }
    }

    @Test
    public void missingSnmpkey() throws Exception {
        Properties props = getProperties(true, true, true, true, true, false);
        // With SNMP enabled, the receiver host is a required key.
        props.remove("alert.snmp.receiver.host");

        try {
            new MockConfiguration("Mock", props);

            Assert.fail("Allows missing SNMP host name");
        } catch (ConfigurationException e) {
            Assert.assertEquals(1, e.getErrors().size());
        }
    }

    @Test
    public void checkOrbProperties() throws Exception {
        Properties props = getProperties(true, true, true, true, true, true);

        MockConfiguration config = new MockConfiguration("Mock", props);

        // With SAS on, the ORB properties are expected to carry the ORBInitializerClass entry for
        // the SAS client initializer.
        Assert.assertTrue(config.getOrbProperties().containsKey("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasClientORBInitializer"));

        // The same Properties object is changed and a new config built, so each step sees every
        // earlier change; setting SAS off must drop the initializer entry.
        props.setProperty("sas.enabled", "false");
        config = new MockConfiguration("Mock", props);
        Assert.assertFalse(config.getOrbProperties().containsKey("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasClientORBInitializer"));

        props.setProperty("sas.enabled", "false");
        // Switching to another ORB properties file must not bring the SAS entry back while SAS is
        // off, so the entry follows sas.enabled rather than the file.
        props.setProperty("orb.properties.file", "classpath:corba2.properties");
        config = new MockConfiguration("Mock", props);
        Assert.assertFalse(config.getOrbProperties().containsKey("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasClientORBInitializer"));

        // orb.properties.file still points to corba2.properties here, so this checks that SAS on
        // adds the entry with that file too.
        props.setProperty("sas.enabled", "true");
        config = new MockConfiguration("Mock", props);
        Assert.assertTrue(config.getOrbProperties().containsKey("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasClientORBInitializer"));

        // The NameService reference is expected to track the provider URL with the alternative ORB
        // file as well.
        Assert.assertEquals(config.getNamingConfig().getProviderUrl(), config.getOrbProperties().getProperty("ORBInitRef.NameService"));

        props.clear();
        // With naming off, ORB properties are still loaded from the file but must have no
        // NameService reference.
        props = getProperties(true, true, true, true, true, false);
        config = new MockConfiguration("Mock", props);
        Assert.assertNotNull(config.getOrbProperties());
        Assert.assertFalse(config.getOrbProperties().containsKey("ORBInitRef.NameService"));


        props.clear();
        props = getProperties(true, true, true, true, true, false);
        // Without orb.properties.file, getOrbProperties is expected to return null rather than an
        // empty set.
        props.remove("orb.properties.file");
        config = new MockConfiguration("Mock", props);
        Assert.assertNull(config.getOrbProperties());

        props.clear();
        props = getProperties(true, true, true, true, true, false);
        // A location that does not resolve must fail construction; contains is used, so other
        // errors may appear alongside the "cannot be found" message.
        props.setProperty("orb.properties.file", "classpath:non.existant.file");
        try {
            new MockConfiguration("Mock", props);
            Assert.fail("ORB props file doesn't actually exist");
        }
        catch (ConfigurationException e) {
            Assert.assertTrue(e.getErrors().contains("classpath:non.existant.file cannot be found"));
        }


    }


    /**
     * Builds a property set in which client.name and orb.properties.file are always present and
     * each feature writes its enabled flag as "true" or "false". The keys that feature needs are
     * added only when its flag is true, so passing false for a feature leaves them out entirely.
     * With namingOn true, the four JNDI keys are set from the javax.naming.Context constants.
     */
    private Properties getProperties(boolean sasEnabled, boolean sslEnabled, boolean smsEnabled, boolean snmpEnabled, boolean smtpEnabled, boolean namingOn) {
        Properties props = new Properties();
        props.setProperty("client.name", CL_NAME);

        // String concatenation turns the boolean into the literal "true" or "false".
        props.setProperty("sas.enabled", "" + sasEnabled);
        if (sasEnabled) {
            props.setProperty("gssup.client.id", GSSUP_USR);
            props.setProperty("gssup.client.passwd", GSSUP_PWD);
        }
        props.setProperty("ssl.enabled", "" + sslEnabled);
        props.setProperty("alert.sms.enabled", "" + smsEnabled);
        if (smsEnabled) {
            props.setProperty("alert.sms.account.sid", SMS_SID);
            props.setProperty("alert.sms.from", SMS_FROM);
            props.setProperty("alert.sms.to", SMS_TO);
            props.setProperty("alert.sms.auth.token", SMS_TOK);
            props.setProperty("alert.sms.provider.class", SMS_IMPL);
        }

        props.setProperty("alert.smtp.enabled", "" + smtpEnabled);
        if (smtpEnabled) {
            props.setProperty("alert.smtp.host", MAIL_HOST);
            props.setProperty("alert.smtp.from", FROM_MAIL);
            props.setProperty("alert.smtp.to", TO_MAILS);
            props.setProperty("alert.smtp.user", USER);
            props.setProperty("alert.smtp.password", PASS);
        }

        props.setProperty("alert.snmp.enabled", "" + snmpEnabled);
        if (snmpEnabled) {
            props.setProperty("alert.snmp.receiver.host", SNMP_HOST);
        }

        // Always set, so every config loads corba.properties unless a test overrides or removes
        // this key.
        props.setProperty("orb.properties.file", "classpath:corba.properties");

        if (namingOn) {
            // The Context constants are the standard java.naming.* key names, which is why other
            // tests remove "java.naming.security.principal" directly.
            props.setProperty(Context.INITIAL_CONTEXT_FACTORY, MockInitialContextFactory.class.getName());
            props.setProperty(Context.PROVIDER_URL, "ecn:/Base");
            props.setProperty(Context.SECURITY_PRINCIPAL, "user");
            props.setProperty(Context.SECURITY_CREDENTIALS, "passwd");
        }

        return props;
    }
}
