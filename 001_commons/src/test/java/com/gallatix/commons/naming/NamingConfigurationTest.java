/*
 * Tests for NamingConfiguration, which reads JNDI settings from a Properties object. It reads them
 * through a PropertiesParser and a PasswordChecker that share one errors set. Problems are
 * reported as messages added to that set, not as exceptions, so each test checks the set after
 * construction. Each test fills props first and then constructs the configuration. It then checks
 * isAvailable, the getters, and the Hashtable returned by getNamingEnvironment.
 * getNamingEnvironment is given an ORB, or null.
 */
package com.gallatix.commons.naming;

import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.omg.CORBA.ORB;

public class NamingConfigurationTest {
  private Properties props;
  /**
   * Shared by parser and passwordChecker, so messages from either end up here; they keep building
   * up until cleared.
   */
  private Set<String> errors;
  private PropertiesParser parser;
  private PasswordChecker passwordChecker;


  public NamingConfigurationTest() {
    super();
  }


  @Before
  public void before() throws Exception {
    props = new Properties();
    errors = new HashSet<String>();
    // Both helpers wrap the same props and errors instances, so properties set on props later in a
    // test are visible to both.
    parser = new PropertiesParser(props, errors);
    passwordChecker = new PasswordChecker(props, errors);
  }


  @After
  public void after() throws Exception {
    errors.clear();
  }


  @Test
  public void checkConfigFull() throws Exception {
    initProperties();
    props.setProperty("java.naming.security.principal", "user");
    props.setProperty("java.naming.security.credentials", "passwd");
    props.setProperty("java.naming.factory.url.pkgs", "com.gallatix.somewhere.Urls");
    // Properties are set before construction; where a test changes props it builds a new
    // NamingConfiguration to see the change.
    NamingConfiguration config = new NamingConfiguration(parser, passwordChecker);
    Assert.assertTrue(errors.isEmpty());
    Assert.assertTrue(config.isAvailable());
    Assert.assertEquals(MockInitialContextFactory.class.getName(),
        config.getInitialContextFactory());
    Assert.assertEquals("ecn:/Base", config.getProviderUrl());
    // The credentials are read through passwordChecker; only the principal has a getter checked
    // here.
    Assert.assertEquals("user", config.getSecurityPrincipal());
    // The configured prefixes come first, then com.gallatix.jndi.urls, joined by a colon.
    Assert.assertEquals(
        "com.gallatix.somewhere.Urls:com.gallatix.jndi.urls",
        config.getUrlPackagePrefixes());

    // ORB.init() supplies a default ORB instance for the environment.
    Assert.assertNotNull(config.getNamingEnvironment(ORB.init()));
  }


  @Test
  public void checkConfigNoAuth() throws Exception {
    initProperties();
    NamingConfiguration config = new NamingConfiguration(parser, passwordChecker);
    Assert.assertTrue(errors.isEmpty());
    Assert.assertTrue(config.isAvailable());
    Assert.assertEquals("ecn:/Base", config.getProviderUrl());
    // With no principal configured the getter returns an empty string, not null.
    Assert.assertEquals("", config.getSecurityPrincipal());
    // With no url.pkgs property only the built-in prefix remains, with no leading colon.
    Assert.assertEquals("com.gallatix.jndi.urls",
        config.getUrlPackagePrefixes());

    Assert.assertNotNull(config.getNamingEnvironment(ORB.init()));
  }


  @Test
  public void checkConfigNone() throws Exception {
    // With empty props no error is recorded; the configuration just reports itself unavailable.
    NamingConfiguration config = new NamingConfiguration(parser, passwordChecker);
    Assert.assertTrue(errors.isEmpty());
    Assert.assertFalse(config.isAvailable());
  }


  @Test
  public void checkConfigMissingCredential() throws Exception {
    initProperties();
    props.setProperty("java.naming.security.principal", "user");
    new NamingConfiguration(parser, passwordChecker);

    Assert.assertFalse(errors.isEmpty());
    // A principal without credentials is reported as a missing credentials property; the message
    // is read as the first element of the set.
    Assert.assertEquals("Missing property: java.naming.security.credentials",
        errors.toArray()[0]);
  }


  @Test
  public void checkEnvironment() throws Exception {
    initProperties();
    props.setProperty("java.naming.security.principal", "user");
    props.setProperty("java.naming.security.credentials", "passwd");
    props.setProperty("java.naming.factory.url.pkgs", "com.gallatix.somewhere.Urls");

    props.setProperty("java.naming.factory.object", FederationObjectFactory.class.getName());
    NamingConfiguration config = new NamingConfiguration(parser, passwordChecker);
    Assert.assertTrue(errors.isEmpty());
    // Entries added after construction also appear in the environment built by
    // getNamingEnvironment.
    config.addEnviromentEntry("com.gallatix.extra", "Hallo World");

    Hashtable<Object, Object> map = config.getNamingEnvironment(null);
    Assert.assertNotNull(map);
    // With a null ORB the java.naming.corba.orb key is left out entirely rather than mapped to
    // null.
    Assert.assertFalse(map.containsKey("java.naming.corba.orb"));
    Assert.assertTrue(map.containsKey("com.gallatix.extra"));
    Assert.assertEquals("Hallo World", map.get("com.gallatix.extra"));

    Assert.assertEquals(MockInitialContextFactory.class.getName(),
        map.get("java.naming.factory.initial"));
    Assert.assertEquals("ecn:/Base", map.get("java.naming.provider.url"));
    Assert.assertEquals("user", map.get("java.naming.security.principal"));
    Assert.assertEquals("passwd", map.get("java.naming.security.credentials"));
    Assert.assertEquals(
        "com.gallatix.somewhere.Urls:com.gallatix.jndi.urls",
        map.get("java.naming.factory.url.pkgs"));
    Assert.assertEquals(FederationObjectFactory.class.getName(),
        map.get("java.naming.factory.object"));

    map = config.getNamingEnvironment(ORB.init());
    Assert.assertNotNull(map);
    // Passing a real ORB adds the java.naming.corba.orb key.
    Assert.assertTrue(map.containsKey("java.naming.corba.orb"));

    props.clear();
    config = new NamingConfiguration(parser, passwordChecker);
    Assert.assertTrue(errors.isEmpty());
    Assert.assertFalse(config.isAvailable());

    map = config.getNamingEnvironment(ORB.init());
    // When the configuration is unavailable the environment is empty even though an ORB is passed,
    // so the ORB entry is only added to an available configuration.
    Assert.assertTrue(map.isEmpty());
  }


  @Test
  public void checkBatchSize() throws Exception {
    initProperties();
    props.setProperty("java.naming.security.principal", "user");
    props.setProperty("java.naming.security.credentials", "passwd");
    // The batch size must parse as a positive integer. Text that does not parse gives a "could not
    // be parsed" error, "0" gives an "is not > 0" error, and "20" is accepted.
    props.setProperty("java.naming.batchsize", "com.gallatix.somewhere.Urls");
    new NamingConfiguration(parser, passwordChecker);

    Assert.assertFalse(errors.isEmpty());
    Assert.assertEquals("Property named java.naming.batchsize"
        + " with value com.gallatix.somewhere.Urls could not be parsed", errors.toArray()[0]);

    props.setProperty("java.naming.batchsize", "0");
    // The set is shared and keeps old messages, so it is cleared before each new construction to
    // read only that construction's error.
    errors.clear();
    new NamingConfiguration(parser, passwordChecker);

    Assert.assertFalse(errors.isEmpty());
    Assert.assertEquals("Property named java.naming.batchsize"
        + " with value 0 is not > 0", errors.toArray()[0]);

    props.setProperty("java.naming.batchsize", "20");
    errors.clear();
    NamingConfiguration config = new NamingConfiguration(parser, passwordChecker);
    Assert.assertTrue(config.getNamingEnvironment(null)
        .containsKey("java.naming.batchsize"));
    // The accepted batch size goes into the environment as the string "20", not as a number.
    Assert.assertEquals("20", config.getNamingEnvironment(null)
        .get("java.naming.batchsize"));
  }


  @Test
  public void checkAllContextPropspresent() throws Exception {
    initProperties();
    props.setProperty("java.naming.security.principal", "user");
    props.setProperty("java.naming.security.credentials", "passwd");

    // These optional standard JNDI properties must reach the environment with their values
    // unchanged.
    props.setProperty("java.naming.authoritative", "true");
    props.setProperty("java.naming.dns.url", "dns://robin:897");
    props.setProperty("java.naming.language", "en");
    props.setProperty("java.naming.factory.object", FederationObjectFactory.class.getName());
    props.setProperty("java.naming.referral", "ignore");
    props.setProperty("java.naming.security.authentication", "none");
    props.setProperty("java.naming.security.protocol", "tls");
    props.setProperty("java.naming.factory.state", "com.gallatix.naming.StateFactory");
    NamingConfiguration config = new NamingConfiguration(parser, passwordChecker);
    Assert.assertTrue(errors.isEmpty());

    Hashtable<Object, Object> env = config.getNamingEnvironment(null);
    Assert.assertEquals(MockInitialContextFactory.class.getName(),
        env.get("java.naming.factory.initial"));
    Assert.assertEquals("ecn:/Base", env.get("java.naming.provider.url"));
    Assert.assertEquals("user", env.get("java.naming.security.principal"));
    Assert.assertEquals("passwd", env.get("java.naming.security.credentials"));
    // Without url.pkgs the environment still carries the built-in prefix com.gallatix.jndi.urls.
    Assert.assertEquals(
        "com.gallatix.jndi.urls",
        env.get("java.naming.factory.url.pkgs"));

    Assert.assertEquals("dns://robin:897", env.get("java.naming.dns.url"));
    Assert.assertEquals("en", env.get("java.naming.language"));
    Assert.assertEquals(FederationObjectFactory.class.getName(),
        env.get("java.naming.factory.object"));
    Assert.assertEquals("ignore", env.get("java.naming.referral"));
    Assert.assertEquals("none", env.get("java.naming.security.authentication"));
    Assert.assertEquals("tls", env.get("java.naming.security.protocol"));
    Assert.assertEquals("com.gallatix.naming.StateFactory",
        env.get("java.naming.factory.state"));
    Assert.assertEquals("true", env.get("java.naming.authoritative"));
  }


  /**
   * Sets the two properties that checkConfigNoAuth shows are enough for an available configuration
   * with no errors: the initial context factory and the provider URL.
   */
  private void initProperties() {
    props.setProperty("java.naming.factory.initial",
        MockInitialContextFactory.class.getName());
    props.setProperty("java.naming.provider.url", "ecn:/Base");
  }
}
