/*
 * Loads a key store and a trust store in before() and checks that LocalSecureSocketFactory can be
 * constructed with both, with only the trust store, and with only the key store; each test passes
 * if the constructor returns without throwing.
 */
package com.gallatix.commons.ssl.httpclient;

import static org.junit.Assert.assertNotNull;

import com.gallatix.commons.security.callbacks.SimplePasswordCallbackHandler;
import com.gallatix.commons.security.keys.KeyStoreLoader;

import java.security.KeyStore;

import org.junit.Before;
import org.junit.Test;

/**
 * Unit tests for the {@link com.gallatix.commons.ssl.httpclient.LocalSecureSocketFactory} class.
 */
public class LocalSecureSocketFactoryTest {
	private static final String PASS = "kinamik";
	private static final String TPASS = "changeme";

	private KeyStore keyStore;
	private KeyStore trustStore;
	private SSLConfiguration config;

	@Before
	public void before() throws Exception {
		// One handler serves both loads, and the first store is fetched before its password is
		// switched to TPASS.
		SimplePasswordCallbackHandler handler = new SimplePasswordCallbackHandler();
		handler.setPassword(PASS);
		KeyStoreLoader loader = new KeyStoreLoader("classpath:test.jks", handler);
		keyStore = loader.getKeyStore();

		handler.setPassword(TPASS);
		loader = new KeyStoreLoader("classpath:trustStore.jks", handler);
		trustStore = loader.getKeyStore();

		// The trust store comes first, and the tests read both stores back through the
		// configuration's getters.
		config = new SSLConfiguration(trustStore, keyStore, PASS);
	}

	@Test
	public void checkCtorKeyAndTrust() throws Exception {
		LocalSecureSocketFactory lssf = new LocalSecureSocketFactory(config.getClientKeystore(),
				config.getClientKeystorePassword(), config.getTrustStore());
		assertNotNull(lssf);
	}

	@Test
	public void checkCtorNoKey() throws Exception {
		// The key store and its password are both null, so no client key is given.
		LocalSecureSocketFactory lssf = new LocalSecureSocketFactory(null, null, config.getTrustStore());
		assertNotNull(lssf);
	}

	@Test
	public void checkCtorNoTrust() throws Exception {
		LocalSecureSocketFactory lssf = new LocalSecureSocketFactory(config.getClientKeystore(),
				config.getClientKeystorePassword(), null);
		assertNotNull(lssf);
	}
}
