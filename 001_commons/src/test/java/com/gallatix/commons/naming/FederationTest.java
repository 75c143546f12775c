/*
 * Tests for Federation and FederationObjectFactory. Federation is a value object holding an
 * initial context factory class name, a provider URL and an optional user and password.
 * FederationObjectFactory turns a Federation into the object bound under a given name. The
 * constructor tests pin down argument validation, the derived loginRequired flag, and equals,
 * hashCode and toString. The factory test binds a value through MockInitialContextFactory and
 * resolves it with a name parsed by SimpleNameParser.
 */
package com.gallatix.commons.naming;

import java.util.Hashtable;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.spi.InitialContextFactory;

import org.junit.Assert;
import org.junit.Test;

public class FederationTest {

  public FederationTest() {
    super();
  }


  @Test
  public void checkCtors() throws Exception {
    Federation fed = new Federation(MockInitialContextFactory.class.getName(), "enc://vulcan:789/Base",
        null, null);
    Assert.assertNotNull(fed);
    Assert.assertEquals(MockInitialContextFactory.class.getName(), fed.getInitialContextFactory());
    Assert.assertEquals("enc://vulcan:789/Base", fed.getProviderUrl());
    // loginRequired is derived from the credentials, not passed in: it is false when user and
    // password are both null and true when they are supplied (see the second constructor below).
    Assert.assertFalse(fed.isLoginRequired());
    Assert.assertNull(fed.getUser());
    Assert.assertNull(fed.getPassword());

    fed = new Federation(MockInitialContextFactory.class.getName(), "enc://vulcan:789/Base",
        "user", "passwd");
    Assert.assertNotNull(fed);
    Assert.assertEquals(MockInitialContextFactory.class.getName(), fed.getInitialContextFactory());
    Assert.assertEquals("enc://vulcan:789/Base", fed.getProviderUrl());
    Assert.assertTrue(fed.isLoginRequired());
    Assert.assertEquals("user", fed.getUser());
    Assert.assertEquals("passwd", fed.getPassword());
  }


  @Test
  public void checkCtorsFail() throws Exception {
    // The constructor rejects bad arguments with NullPointerException, each with its own message.
    // A missing factory class name, a missing provider URL, and a user given without a password
    // each fail.
    try {
      new Federation(null, "enc://vulcan:789/Base", null, null);
      Assert.fail("Allowed no ICF");
    } catch (NullPointerException e) {
      Assert.assertEquals("The InitialContextFactory class name is required", e.getMessage());
    }

    try {
      new Federation(MockInitialContextFactory.class.getName(), null, null, null);
      Assert.fail("Allowed no URL");
    } catch (NullPointerException e) {
      Assert.assertEquals("The Provider URL is required", e.getMessage());
    }

    // Only a user without a password is checked here; a password without a user is not exercised.
    try {
      new Federation(MockInitialContextFactory.class.getName(), "enc://vulcan:789/Base",
          "user", null);
      Assert.fail("Allowed no ICF");
    } catch (NullPointerException e) {
      Assert.assertEquals("Password cannot be null if a user is supplied", e.getMessage());
    }
  }


  @Test
  public void checkHashEquals() throws Exception {
    Federation fed = new Federation(MockInitialContextFactory.class.getName(), "enc://vulcan:789/Base",
        null, null);
    Federation fed2 = new Federation(MockInitialContextFactory.class.getName(), "enc://vulcan:789/Base",
        null, null);

    // Same options
    Assert.assertEquals(fed.hashCode(), fed2.hashCode());
    Assert.assertTrue(fed.equals(fed2));
    Assert.assertTrue(fed.equals(fed));
    Assert.assertFalse(fed.equals(null));
    Assert.assertFalse(fed.equals("Boo To The Goose"));
    Assert.assertFalse(fed2.equals("Boo To The Goose"));

    // Different provider URL
    fed2 = new Federation(MockInitialContextFactory.class.getName(), "enc;robin:789/Top",
        null, null);
    Assert.assertFalse(fed.equals(fed2));
    
    // Different auth status
    fed = new Federation(MockInitialContextFactory.class.getName(), "enc;robin:789/Top",
        "user", "passwd");
    Assert.assertFalse(fed.equals(fed2));

    // Same auth and options
    fed2 = new Federation(MockInitialContextFactory.class.getName(), "enc;robin:789/Top",
        "user", "passwd");
    Assert.assertTrue(fed.equals(fed2));
    Assert.assertEquals(fed.hashCode(), fed2.hashCode());

    // Different context factory
    fed2 = new Federation("org.dummy.MockInitialContextFactory", "enc;robin:789/Top",
        "user", "passwd");
    // A different factory class name alone must make the two unequal, even though URL and
    // credentials match.
    Assert.assertFalse(fed.equals(fed2));

    // Test toString
    Assert.assertEquals("Federation [initialContextFactory=com.gallatix.commons.naming.MockInitialContextFactory, providerURL=enc;robin:789/Top, loginRequired=true]",
        fed.toString());
  }


  @Test
  public void checkFederationObjectfactory() throws Exception {
    FederationObjectFactory factory = new FederationObjectFactory();
    // bind is called statically on the mock factory before any context is fetched, so "root" is
    // bound when getInitialContext is called below.
    MockInitialContextFactory.bind("root", "root");
    InitialContextFactory contextFactory = new MockInitialContextFactory();
    Federation fed = new Federation(MockInitialContextFactory.class.getName(), "enc;robin:789/Top",
        "user", "passwd");
    Hashtable<Object, Object> env = new Hashtable<Object, Object>();
    NameParser parser = new SimpleNameParser();

    // work test
    Name name = parser.parse("root");
    // Given a Federation as the reference object, the factory resolves the parsed name "root" in
    // the supplied context and returns the bound value "root".
    Assert.assertEquals("root", factory.getObjectInstance(fed, name,
        contextFactory.getInitialContext(env), env));

    // fail test
    Assert.assertNull(factory.getObjectInstance("name", name, contextFactory.getInitialContext(env), env));

    // work test
    fed = new Federation(MockInitialContextFactory.class.getName(), "enc;robin:789/Top", null, null);
    // Without credentials the factory must resolve the name the same way as with them.
    Assert.assertEquals("root", factory.getObjectInstance(fed, name, contextFactory.getInitialContext(env), env));

    // fail test
    Assert.assertNull(factory.getObjectInstance("name", name, contextFactory.getInitialContext(env), env));
  }
}
