/*
 * Runs the Locator against services registered through the Advertiser from the shared base setup,
 * which starts the mock SLP service before each test and shuts it down after. Each test first
 * calls prepare, then queries service types, service URLs or attributes and walks the returned
 * enumeration to its end. An exhausted enumeration must throw NoSuchElementException, and one that
 * has been destroyed must throw IllegalStateException.
 */
package com.gallatix.commons.slp;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Assert;
import org.junit.Test;

/**
 * JUnit tests for the <tt>Locator</tt>
 * 
 */
public class LocatorTest extends AbstractLocateAdvert {
	/**
	 * Ensure our <tt>Locator</tt> can return a complete and correct list of
	 * service types
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkFindServiceTypes() throws Exception {
		// prepare has to run before each query, since the base setup registers nothing.
		prepare();
		// Both registered URLs come from JMXServiceURL and so start with service:jmx:, which is
		// why the wildcard search yields exactly two types, each with principal type jmx, though
		// one uses jmxmp and the other rmi.
		ServiceTypeEnumeration ste = locator.findServiceTypes("*");
		Assert.assertTrue(ste.hasMoreElements());
		Assert.assertFalse(ste.isDestroyed());
		ServiceType st = ste.nextElement();
		Assert.assertNotNull(st);
		Assert.assertEquals("jmx", st.getPrincipleTypeName());
		Assert.assertTrue(ste.hasMoreElements());
		st = ste.nextElement();
		Assert.assertNotNull(st);
		Assert.assertEquals("jmx", st.getPrincipleTypeName());
		Assert.assertFalse(ste.hasMoreElements());
		try {
			st = ste.nextElement();
			Assert.fail();
		} catch (NoSuchElementException e) {
			// Running past the end throws NoSuchElementException with no message; after destroy
			// the same call throws IllegalStateException instead.
			Assert.assertNull(e.getMessage());
		}
		ste.destroy();
		Assert.assertTrue(ste.isDestroyed());
		try {
			st = ste.nextElement();
			Assert.fail();
		} catch (IllegalStateException e) {
			Assert.assertEquals("The enumeration has been destroyed", e.getMessage());
		}
	}

	/**
	 * Ensure our <tt>Locator</tt> can return a complete and correct list of
	 * services
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkFindServices() throws Exception {
		prepare();
		ServiceType type = new ServiceType("service:jmx:jmxmp");
		// Only the jmxmp service matches this type, so exactly one URL comes back, with the host,
		// port and lifetime of 1 that prepare passed to createUrl.
		ServiceURLEnumeration sue = locator.findServices(type, "");
		Assert.assertNotNull(sue);
		Assert.assertTrue(sue.hasMoreElements());
		ServiceURL url = sue.next();
		Assert.assertEquals(type, url.getServiceType());
		Assert.assertEquals("athena", url.getHost());
		Assert.assertEquals(9876, url.getPort());
		Assert.assertEquals(1, url.getLifetime());
		Assert.assertFalse(sue.hasMoreElements());
		try {
			url = sue.nextElement();
			Assert.fail();
		} catch (NoSuchElementException e) {
			Assert.assertNull(e.getMessage());
		}
		sue.destroy();
		Assert.assertTrue(sue.isDestroyed());
		try {
			url = sue.nextElement();
			Assert.fail();
		} catch (IllegalStateException e) {
			Assert.assertEquals("The enumeration has been destroyed", e.getMessage());
		}
	}

	/**
	 * Ensure our <tt>Locator</tt> can return all attributes for a
	 * <tt>ServiceType</tt>
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkFindAttributesST() throws Exception {
		prepare();
		ServiceType type = new ServiceType("service:jmx:jmxmp");
		// An empty tag list yields three attributes; a tag list of Colour narrows the result to
		// one attribute whose first value is blue, the jmxmp service's colour rather than the rmi
		// service's green.
		SlpAttributeEnumeration ate = locator.findAttributes(type, "");
		Assert.assertNotNull(ate);
		Assert.assertTrue(ate.hasMoreElements());
		Assert.assertNotNull(ate.next());
		Assert.assertTrue(ate.hasMoreElements());
		Assert.assertNotNull(ate.next());
		Assert.assertTrue(ate.hasMoreElements());
		Assert.assertNotNull(ate.next());
		Assert.assertFalse(ate.hasMoreElements());
		// Try with specific id
		ate = locator.findAttributes(type, "Colour");
		Assert.assertNotNull(ate);
		Assert.assertTrue(ate.hasMoreElements());
		ServiceLocationAttribute attr = ate.next();
		Assert.assertNotNull(ate);
		Assert.assertFalse(ate.hasMoreElements());
		Assert.assertEquals("Colour", attr.getId());
		List<AttributeValue<?>> values = attr.getValues();
		Assert.assertFalse(values.isEmpty());
		StringAttributeValue sav = (StringAttributeValue) values.get(0);
		Assert.assertEquals("blue", sav.getValue());
		try {
			attr = ate.nextElement();
			Assert.fail();
		} catch (NoSuchElementException e) {
			Assert.assertNull(e.getMessage());
		}
		ate.destroy();
		Assert.assertTrue(ate.isDestroyed());
		try {
			attr = ate.nextElement();
			Assert.fail();
		} catch (IllegalStateException e) {
			Assert.assertEquals("The enumeration has been destroyed", e.getMessage());
		}
	}

	/**
	 * Ensure our <tt>Locator</tt> can return all attributes for a
	 * <tt>ServiceURL</tt>
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkFindAttributes() throws Exception {
		prepare();
		// The same text createUrl builds for jmxmp on athena:9876, with the same lifetime, so this
		// URL names the registered service.
		ServiceURL url = new ServiceURL(config, "service:jmx:jmxmp://athena:9876", 1);
		// A null tag list also yields all three attributes.
		SlpAttributeEnumeration ate = locator.findAttributes(url, null);
		Assert.assertNotNull(ate);
		Assert.assertTrue(ate.hasMoreElements());
		Assert.assertNotNull(ate.next());
		Assert.assertTrue(ate.hasMoreElements());
		Assert.assertNotNull(ate.next());
		Assert.assertTrue(ate.hasMoreElements());
		Assert.assertNotNull(ate.next());
		Assert.assertFalse(ate.hasMoreElements());
		// Try with specific id
		ate = locator.findAttributes(url, "Colour");
		Assert.assertNotNull(ate);
		Assert.assertTrue(ate.hasMoreElements());
		ServiceLocationAttribute attr = ate.next();
		Assert.assertNotNull(ate);
		Assert.assertFalse(ate.hasMoreElements());
		Assert.assertEquals("Colour", attr.getId());
		List<AttributeValue<?>> values = attr.getValues();
		Assert.assertFalse(values.isEmpty());
		StringAttributeValue sav = (StringAttributeValue) values.get(0);
		Assert.assertEquals("blue", sav.getValue());
		try {
			attr = ate.nextElement();
			Assert.fail();
		} catch (NoSuchElementException e) {
			Assert.assertNull(e.getMessage());
		}
		ate.destroy();
		Assert.assertTrue(ate.isDestroyed());
		try {
			attr = ate.nextElement();
			Assert.fail();
		} catch (IllegalStateException e) {
			Assert.assertEquals("The enumeration has been destroyed", e.getMessage());
		}
	}

	/**
	 * Load our <tt>Advertiser</tt> with some services so that we can check our
	 * <tt>Locator</tt> methods
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	private void prepare() throws Exception {
		// Registers two services with three string attributes each; only the first uses jmxmp,
		// which lets a type-filtered search be told apart from the wildcard one, and the different
		// Colour values show which service an attribute came from.
		ServiceURL serviceUrl = createUrl("athena", 9876, 1, "jmxmp");
		List<ServiceLocationAttribute> attributes = new ArrayList<ServiceLocationAttribute>();
		addAttribute(attributes, "AgentName", "test1");
		addAttribute(attributes, "Scope", "DEFFAULT");
		addAttribute(attributes, "Colour", "blue");
		ServiceURL serviceUrl2 = createUrl("hephaestos", 6789, 1, "rmi");
		List<ServiceLocationAttribute> attributes2 = new ArrayList<ServiceLocationAttribute>();
		addAttribute(attributes2, "AgentName", "test2");
		addAttribute(attributes2, "Scope", "DEFFAULT");
		addAttribute(attributes2, "Colour", "green");
		advertiser.register(serviceUrl, attributes);
		advertiser.register(serviceUrl2, attributes2);
	}
}
