/*
 * Checks how NetworkManagerImpl picks the directory agent address from an SLPConfig built out of
 * Properties. before() turns SLP on and sets port 4427, the same port MockSlpService binds. Each
 * test blanks the DA address list before building the config and manager. One test runs with no
 * local agent and the other starts a MockSlpService first; after() stops that agent so it cannot
 * carry into the next test.
 */
package com.gallatix.commons.slp;

import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class NetworkManagerTest {

	protected SLPConfig config;

	private Set<String> errors;

	private Properties props;

	private PropertiesParser parser;

	private NetworkManager netMan;

	private MockSlpService slpService;

	@Before
	public void before() throws Exception {
		this.props = new Properties();
		this.props.setProperty("net.slp.enabled", Boolean.valueOf(true).toString());
		this.props.setProperty("net.slp.port", Integer.valueOf(4427).toString());
		this.errors = new HashSet<String>();
		// The parser records property problems into errors rather than throwing, and this class
		// never inspects that set.
		this.parser = new PropertiesParser(this.props, errors);
	}

	@After
	public void after() throws Exception {
		if (this.slpService != null && this.slpService.isRunning()) {
			this.slpService.shutdown();
		}
	}

	@Test
	public void checkNoDA() throws Exception {
		props.setProperty("net.slp.DAAddresses", "");
		config = new SLPConfig(parser);
		netMan = new NetworkManagerImpl(config);
		Assert.assertNotNull(netMan);
		InetAddress daAddr = netMan.getDaAddress();
		Assert.assertNotNull(daAddr);
		// No agent is started in this test, so the manager is expected to answer with the standard
		// SLP multicast group address.
		Assert.assertEquals("239.255.255.253", daAddr.getHostAddress());
	}

	@Test
	public void checkLocalDA() throws Exception {
		slpService = new MockSlpService();
		Assert.assertTrue(slpService.isRunning());
		props.setProperty("net.slp.DAAddresses", "");
		config = new SLPConfig(parser);
		netMan = new NetworkManagerImpl(config);
		Assert.assertNotNull(netMan);
		InetAddress daAddr = netMan.getDaAddress();
		// Only non-null is checked, so this test does not pin which address the running local
		// agent yields.
		Assert.assertNotNull(daAddr);
	}

}
