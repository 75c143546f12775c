package com.gallatix.commons.slp;

import org.livetribe.slp.da.StandardDirectoryAgentServer;
import org.livetribe.slp.settings.Keys;
import org.livetribe.slp.settings.MapSettings;
import org.livetribe.slp.settings.Settings;

/**
 * Runs a livetribe directory agent inside the test JVM so SLP tests have an agent to register with
 * and query. A constructed instance is always running.
 */
public class MockSlpService {
	private final StandardDirectoryAgentServer da;

	public MockSlpService() {
		this.da = StandardDirectoryAgentServer.newInstance(MockSlpService.this.newSettings());
		if (!da.start()) {
			throw new RuntimeException("failed to start local DA");
		}
		// start() can return true while the agent is still not running, so both conditions are
		// checked.
		if (!da.isRunning()) {
			throw new RuntimeException("Local DA is not running");
		}
	}

	public void shutdown() {
		da.stop();
	}

	public boolean isRunning() {
		return da.isRunning();
	}

	private Settings newSettings() {
		Settings settings = new MapSettings();

		// Must equal the net.slp.port value the tests configure, or clients will not reach this
		// agent.
		settings.put(Keys.PORT_KEY, 4427);
		// Keep the agent on this machine: it listens on loopback only and its multicast DA
		// adverts do not leave the host.
		settings.put(Keys.ADDRESSES_KEY, new String[] { "127.0.0.1" });
		settings.put(Keys.MULTICAST_TIME_TO_LIVE_KEY, 0);

		return settings;
	}
}
