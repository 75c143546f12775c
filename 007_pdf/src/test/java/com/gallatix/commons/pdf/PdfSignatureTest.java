/*
 * Tests PdfSignature. Before each test a private key is loaded from the classpath keystore
 * test.jks through a password callback handler, and 512 random bytes are wrapped as the input
 * stream to sign. The tests check that sign returns a result with the default and an explicit
 * algorithm, and that an unknown algorithm name comes out as an IOException caused by a
 * GeneralSecurityException.
 */
package com.gallatix.commons.pdf;

import com.gallatix.commons.security.callbacks.SimplePasswordCallbackHandler;
import com.gallatix.commons.security.keys.KeyStoreLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.SecureRandom;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import org.junit.Before;
import org.junit.Test;

public class PdfSignatureTest {
	
	private PrivateKey	privateKey;
	private ByteArrayInputStream bais;
	
	@Before
	public void before() throws Exception {

		SimplePasswordCallbackHandler spch = new SimplePasswordCallbackHandler();
		spch.setPassword("test-password");
		KeyStoreLoader loader = new KeyStoreLoader("classpath:test.jks", spch);

		// The key entry is read with the same password as the store.
		privateKey = (PrivateKey)loader.getKeyStore().getKey("test", "test-password".toCharArray());
		SecureRandom srand = new SecureRandom();
		// The data is random, so each run signs different bytes and only a non-null result can be
		// checked.
		byte [] data = new byte[512];
		srand.nextBytes(data);
		bais = new ByteArrayInputStream(data);
	}

	@Test
	public void checkCtors() throws Exception {
		PdfSignature sig = new PdfSignature(privateKey, "Test", "Test");
		assertNotNull(sig);
		assertNotNull(sig.sign(bais));
		
		sig = new PdfSignature(privateKey, "Test", "Test", "SHA256WithRSA");
		assertNotNull(sig);
		assertNotNull(sig.sign(bais));
	}

	@Test
	public void checkBadAlgorithm() throws Exception {
		// Construction with an unknown algorithm succeeds; the failure shows only when sign runs.
		PdfSignature sig = new PdfSignature(privateKey, "Test", "Test", "SHA56WithoutRSA");
		assertNotNull(sig);
		try {
			sig.sign(bais);
			fail();
		} catch (IOException ex) {
			assertTrue(ex.getCause() instanceof GeneralSecurityException);
		}
	}
}
