/*
 * Checks that a registrar keeps running when its registration gets no answer. A loopback UDP
 * socket that never replies stands in as the directory agent. The test waits for the notifier and
 * then checks that the registrar thread outlives the failure and ends on shutdown.
 */
package com.gallatix.commons.slp;

import com.gallatix.commons.alerts.Alert;
import com.gallatix.commons.alerts.Notifier;
import com.gallatix.commons.i18n.Translator;
import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;

/**
 * A registrar whose directory agent never answers stays alive and tells its notifier.
 */
public class SLPRegistrarFailureTest {

	@Test
	public void keepsRunningAndNotifies() throws Exception {
		try (DatagramSocket silentDa = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			Properties props = new Properties();
			props.setProperty("net.slp.enabled", "true");
			props.setProperty("net.slp.port", Integer.toString(silentDa.getLocalPort()));
			// A single 500 ms timeout, the configured minimum, keeps the failure quick.
			props.setProperty("net.slp.datagramTimeouts", "500");
			SLPConfig config = new SLPConfig(new PropertiesParser(props, null));
			ServiceLocationManager slm = new ServiceLocationManager(config, new NetworkManagerImpl(config));
			final CountDownLatch notified = new CountDownLatch(1);
			Notifier notifier = new Notifier() {
				@Override
				public int notifyAlert(Alert alert, Translator translator) {
					// Only the first alert matters. Later calls leave the latch at zero.
					notified.countDown();
					return 0;
				}
			};
			SLPRegistrarThread registrar = new SLPRegistrarThread(slm,
					new ServiceURL(config, "service:jmx:jmxmp://athena:7890", 60), "test", notifier);
			registrar.start();

			// Ten seconds leaves ample room beyond the 500 ms timeout.
			Assert.assertTrue(notified.await(10, TimeUnit.SECONDS));
			Assert.assertTrue(registrar.isAlive());
			registrar.shutdown();
			// This holds only if shutdown() returns after the thread has ended.
			Assert.assertFalse(registrar.isAlive());
		}
	}
}
