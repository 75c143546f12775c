/*
 * Runs SLPRegistrarThread against a loopback MockSlpService and checks through the Locator that
 * its service URL appears while the thread runs and is gone after shutdown. before() builds the
 * config, NetworkManagerImpl and ServiceLocationManager, then starts the agent. after() stops the
 * registrar if it is still alive, then stops the agent.
 */
package com.gallatix.commons.slp;

import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test the SLPRegistrarThread class
 */
public class SLPRegistrarTest {

	private SLPConfig config;

	private ServiceLocationManager slm;

	private Locator locator;

	private MockSlpService slpService;

	private SLPRegistrarThread registrar;

	@Before
	public void before() throws Exception {
		final Properties props = new Properties();
		props.setProperty("net.slp.enabled", Boolean.valueOf(true).toString());
		props.setProperty("net.slp.port", Integer.valueOf(4427).toString());
		final Set<String> errors = new HashSet<String>();
		final PropertiesParser parser = new PropertiesParser(props, errors);
		config = new SLPConfig(parser);
		// The parser reports bad properties by adding to errors rather than throwing, so setup
		// prints them and aborts here.
		if (!errors.isEmpty()) {
			System.out.println(errors);
			throw new Exception();
		}
		NetworkManager netMan = new NetworkManagerImpl(config);
		this.slm = new ServiceLocationManager(this.config, netMan);
		this.locator = slm.getLocator();
		// MockSlpService binds port 4427, matching net.slp.port above, so the registrar and
		// locator reach this agent.
		this.slpService = new MockSlpService();
	}

	@After
	public void after() throws Exception {
		if (registrar.isAlive()) {
			registrar.shutdown();
		}
		this.slpService.shutdown();
	}

	@Test
	public void checkRegistrar() throws Exception {
		ServiceURL url = new ServiceURL(config, "service:jmx:jmxmp://athena:7890", 2);
		registrar = new SLPRegistrarThread(this.slm, url, "test", null);
		Assert.assertNotNull(registrar);
		registrar.start();
		// The short sleep gives the new thread time to register before the lookup; with no wait,
		// the lookup can race the registration.
		Thread.sleep(100);
		Assert.assertTrue(registrar.isAlive());
		Assert.assertTrue(slpService.isRunning());
		ServiceURLEnumeration urls = this.locator.findServices(url.getServiceType(), null);
		Assert.assertNotNull(urls);
		Assert.assertTrue(slpService.isRunning());
		Assert.assertTrue(urls.hasMoreElements());
		ServiceURL surl = urls.next();
		// Equality with the original URL shows that the registered URL comes back unchanged.
		Assert.assertEquals(url, surl);

		// The next lookup runs without waiting, so the registration must already be gone when
		// shutdown returns.
		registrar.shutdown();
		urls = this.locator.findServices(url.getServiceType(), null);
		Assert.assertFalse(urls.hasMoreElements());
	}

}
