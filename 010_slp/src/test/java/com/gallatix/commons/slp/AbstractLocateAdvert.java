package com.gallatix.commons.slp;

import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.management.remote.JMXServiceURL;

import org.junit.After;
import org.junit.Before;

/**
 * Base class for some of the <tt>Locator</tt> and <tt>Advertiser</tt> tests
 * 
 */
public abstract class AbstractLocateAdvert {
	/**
	 * Our slp configuration
	 */
	protected SLPConfig config;
	/**
	 * Our <tt>Locator</tt>
	 */
	protected Locator locator;
	/**
	 * Our <tt>Advertiser</tt>
	 */
	protected Advertiser advertiser;
	/**
	 * Our <tt>ServiceLocationManager</tt>
	 */
	protected ServiceLocationManager slm;
	/**
	 * Our <tt>NetworkManager</tt>
	 */
	private NetworkManager netMan;
	/**
	 * Our mock slp service
	 */
	private MockSlpService slpService;

	/**
	 * Prepare our test
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Before
	public void before() throws Exception {
		Properties props = new Properties();
		props.setProperty("net.slp.enabled", "true");
		props.setProperty("net.slp.port", "4427");
		// The parser collects problems into this set instead of throwing, and the set is checked
		// only after SLPConfig has been built.
		Set<String> errors = new HashSet<String>();
		PropertiesParser parser = new PropertiesParser(props, errors);
		// Parse our properties and throw and exception if there are parsing
		// errors
		config = new SLPConfig(parser);
		// Any parse error aborts setup with a bare Exception, after printing the collected
		// messages.
		if (!errors.isEmpty()) {
			System.out.println(errors);
			throw new Exception();
		}
		// The network manager needs the config, and the manager needs both, so this order is
		// fixed.
		netMan = new NetworkManagerImpl(config);
		slm = new ServiceLocationManager(config, netMan);
		// Advertiser and locator come from the same manager, so subclasses can register through
		// one and query through the other.
		advertiser = slm.getAdvertiser();
		locator = slm.getLocator();
		// Start up our mock slp service
		slpService = new MockSlpService();
	}

	/**
	 * Clean up after our test
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@After
	public void after() throws Exception {
		// Shut down the mock slp service
		slpService.shutdown();
	}

	/**
	 * Add a ServiceLocationAttribute to a list
	 * 
	 * @param attributes
	 *            the list to add it to
	 * @param key
	 *            the key for the attribute
	 * @param value
	 *            the String value for the attribute
	 * @throws Exception
	 *             if anything goes wrong
	 */
	protected void addAttribute(List<ServiceLocationAttribute> attributes,
			String key, String value) throws Exception {
		// Each call appends one attribute holding a single string value; duplicate keys are not
		// checked here.
		List<AttributeValue<?>> values = new ArrayList<AttributeValue<?>>();
		values.add(new StringAttributeValue(value));
		attributes.add(new ServiceLocationAttribute(key, values));
	}

	/**
	 * Create a <tt>ServiceURL</tt>
	 * 
	 * @param host
	 *            hostname
	 * @param port
	 *            port number
	 * @param lifetime
	 *            lifetime in seconds
	 * @param protocol
	 *            the protocol
	 * @return the <tt>ServiceURL</tt>
	 * @throws Exception
	 *             if anything goes wrong
	 */
	protected ServiceURL createUrl(String host, int port, int lifetime,
			String protocol) throws Exception {
		JMXServiceURL url = new JMXServiceURL(protocol, host, port);
		return new ServiceURL(config, url.toString(), lifetime);
	}

}
