/*
 * Drives register, find and deregister through the advertiser and locator inherited from
 * AbstractLocateAdvert, which also supplies slm, createUrl and addAttribute. Each registration
 * test adds URLs with an AgentName attribute and looks them up by service type, using either an
 * attribute filter or an empty one. It then deregisters, so the final lookup finds nothing and no
 * services remain for the next test. Two more tests cover the manager's getters and timestamp and
 * the SLPConstants constructor.
 */
package com.gallatix.commons.slp;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class ServiceLocationManagerTest extends AbstractLocateAdvert {

	@Test
	public void registerLocateWithFilter() throws Exception {
		ServiceURL serviceUrl = this.createUrl("zeus", 9876, 1, "jmxmp");
		List<ServiceLocationAttribute> attributes = new ArrayList<ServiceLocationAttribute>();
		addAttribute(attributes, "AgentName", "test");

		this.advertiser.register(serviceUrl, attributes);

		// The filter uses the LDAP-style (attr=value) syntax and has to match the AgentName
		// attribute added above.
		ServiceURLEnumeration agents = this.locator.findServices(serviceUrl.getServiceType(),
				"(AgentName=test)");
		Assert.assertNotNull(agents);
		Assert.assertTrue("Got no registered services back", agents.hasMoreElements());
		ServiceURL surl = agents.next();
		Assert.assertNotNull(surl);
		Assert.assertEquals(serviceUrl, surl);

		this.advertiser.deregister(serviceUrl);
		// An empty filter matches every service of the type, so an empty result proves the
		// deregistration took effect.
		agents = this.locator.findServices(serviceUrl.getServiceType(), "");
		Assert.assertFalse("Failed to remove services", agents.hasMoreElements());
	}

	@Test
	public void registerLocateNoFilter() throws Exception {
		ServiceURL serviceUrl = this.createUrl("athena", 9876, 1, "jmxmp");
		List<ServiceLocationAttribute> attributes = new ArrayList<ServiceLocationAttribute>();
		addAttribute(attributes, "AgentName", "test");

		this.advertiser.register(serviceUrl, attributes);

		// The empty filter returns the service here without any attribute match.
		ServiceURLEnumeration agents = this.locator.findServices(serviceUrl.getServiceType(), "");
		Assert.assertNotNull(agents);
		Assert.assertTrue("Got no registered services back", agents.hasMoreElements());
		ServiceURL surl = agents.next();
		Assert.assertNotNull(surl);
		Assert.assertEquals(serviceUrl, surl);

		this.advertiser.deregister(serviceUrl);
		agents = this.locator.findServices(serviceUrl.getServiceType(), "");
		Assert.assertFalse("Failed to remove services", agents.hasMoreElements());
	}

	@Test
	public void registerLocateMultiple() throws Exception {
		// Both URLs share one service type and port and differ only by host, so a single type
		// lookup must return both.
		ServiceURL serviceUrl = this.createUrl("athena", 9876, 1, "jmxmp");
		List<ServiceLocationAttribute> attributes = new ArrayList<ServiceLocationAttribute>();
		addAttribute(attributes, "AgentName", "test1");

		ServiceURL serviceUrl2 = this.createUrl("hephaestos", 9876, 1, "jmxmp");
		List<ServiceLocationAttribute> attributes2 = new ArrayList<ServiceLocationAttribute>();
		addAttribute(attributes2, "AgentName", "test2");

		this.advertiser.register(serviceUrl, attributes);
		this.advertiser.register(serviceUrl2, attributes2);

		ServiceURLEnumeration agents = this.locator.findServices(serviceUrl.getServiceType(), "");
		Assert.assertNotNull(agents);
		Assert.assertTrue("Got no registered services back", agents.hasMoreElements());
		// The results are collected and checked with contains, so this test assumes no return
		// order from the locator.
		List<ServiceURL> surls = new ArrayList<ServiceURL>();
		surls.add(agents.next());
		Assert.assertTrue(agents.hasMoreElements());
		surls.add(agents.next());
		Assert.assertTrue(surls.contains(serviceUrl));
		Assert.assertTrue(surls.contains(serviceUrl2));

		this.advertiser.deregister(serviceUrl);
		this.advertiser.deregister(serviceUrl2);
		agents = this.locator.findServices(serviceUrl.getServiceType(), "");
		Assert.assertFalse("Failed to remove services", agents.hasMoreElements());
	}

	@Test
	public void checkServiceLocatorManagerMethods() throws Exception {
		Assert.assertNotNull(slm.getLocator());
		Assert.assertNotNull(slm.getAdvertiser());

		// The call is bracketed between two clock reads in whole seconds, so getTimestamp must
		// return seconds since the epoch; a millisecond value would fail the upper bound.
		long before = System.currentTimeMillis() / 1000L;
		long ts = ServiceLocationManager.getTimestamp();
		long after = System.currentTimeMillis() / 1000L;
		Assert.assertTrue(ts >= before && ts <= after);
	}

	@Test
	public void coverConstantsCtor() throws Exception {
		Constructor<?>[] ctors = SLPConstants.class.getDeclaredConstructors();
		Assert.assertEquals(1, ctors.length);
		// isAccessible reports only the reflection override flag, which stays false until
		// setAccessible is called.
		Assert.assertFalse(ctors[0].isAccessible());
		Constructor<?> ctor = ctors[0];
		ctor.setAccessible(true);
		// A null argument array invokes the no-argument constructor, so its body runs under test.
		ctor.newInstance((Object[]) null);
	}
}
