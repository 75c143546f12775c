/*
 * Tests SSLHelper, taken from getInstance(), in three ways: building key and trust managers from
 * the stores loaded in before(), rejecting null arguments with IllegalArgumentException and fixed
 * messages, and preparing an HttpClient for an https URL. The last test reads the client's
 * HostConfiguration back to check host, port and scheme, and that the protocol uses a
 * LocalSecureSocketFactory.
 */
package com.gallatix.commons.ssl.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallatix.commons.security.callbacks.SimplePasswordCallbackHandler;
import com.gallatix.commons.security.keys.KeyStoreLoader;

import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.junit.Before;
import org.junit.Test;

/**
 * Unit tests for the {@link com.gallatix.commons.ssl.httpclient.SSLHelper} class.
 */
public class SSLHelperTest {
	private static final String PASS = "kinamik";
	private static final String TPASS = "changeme";
	/**
	 * Port 4567 differs from the https default of 443, so the checks can tell the URL's port apart
	 * from the protocol's default.
	 */
	private static final String URL = "https://www.sample-host.example:4567/remoting";

	private KeyStore keyStore;
	private KeyStore trustStore;
	private SSLConfiguration config;

	@Before
	public void before() throws Exception {
		SimplePasswordCallbackHandler handler = new SimplePasswordCallbackHandler();
		handler.setPassword(PASS);
		KeyStoreLoader loader = new KeyStoreLoader("classpath:test.jks", handler);
		keyStore = loader.getKeyStore();

		handler.setPassword(TPASS);
		loader = new KeyStoreLoader("classpath:trustStore.jks", handler);
		trustStore = loader.getKeyStore();

		config = new SSLConfiguration(trustStore, keyStore, PASS);
	}

	@Test
	public void checkCreateManagers() throws Exception {
		SSLHelper helper = SSLHelper.getInstance();
		KeyManager[] ksm = helper.createKeyManagers(keyStore, PASS);
		assertNotNull(ksm);
		// Exactly one manager is expected for the given key store, and the trust store below
		// likewise yields exactly one.
		assertEquals(1, ksm.length);

		TrustManager[] tsm = helper.createTrustManagers(trustStore);
		assertNotNull(tsm);
		assertEquals(1, tsm.length);
	}

	@Test
	public void checkIllegalArgs() throws Exception {
		SSLHelper helper = SSLHelper.getInstance();
		try {
			helper.createKeyManagers(null, PASS);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Keystore may not be null", e.getMessage());
		}

		try {
			helper.createKeyManagers(keyStore, null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Keystore password may not be null", e.getMessage());
		}

		try {
			// A null trust store gets the same message as a null key store above.
			helper.createTrustManagers(null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Keystore may not be null", e.getMessage());
		}
	}

	@Test
	public void checkHttpClient() throws Exception {
		HttpClient httpClient = new HttpClient();

		SSLHelper helper = SSLHelper.getInstance();
		// The helper changes the client's own host configuration, which the asserts below read
		// back.
		helper.setUpHttps(httpClient, new URL(URL), config);

		HostConfiguration hConf = httpClient.getHostConfiguration();
		assertEquals("www.sample-host.example", hConf.getHost());
		assertEquals(4567, hConf.getPort());
		assertEquals("https", hConf.getProtocol().getScheme());
		// The protocol keeps 443 as its default port while the host configuration holds 4567.
		assertEquals(443, hConf.getProtocol().getDefaultPort());
		// The host URL drops the /remoting path but keeps the explicit port.
		assertEquals("https://www.sample-host.example:4567", hConf.getHostURL());

		ProtocolSocketFactory psf = hConf.getProtocol().getSocketFactory();
		assertNotNull(psf);
		// The protocol installed by the helper must carry this package's factory rather than
		// another socket factory.
		assertTrue(psf instanceof LocalSecureSocketFactory);
	}
}
