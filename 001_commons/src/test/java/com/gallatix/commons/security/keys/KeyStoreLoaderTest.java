/*
 * Checks both ways KeyStoreLoader finds a key store, a classpath: prefix and a plain file path,
 * and how it handles a missing resource and a null location.
 */
package com.gallatix.commons.security.keys;

import com.gallatix.commons.security.callbacks.SimplePasswordCallbackHandler;

import java.io.IOException;
import java.security.KeyStore;

import org.junit.Assert;
import org.junit.Test;

public class KeyStoreLoaderTest {

	@Test
	public void checkClasspathAndFile() throws Exception {
		SimplePasswordCallbackHandler handler = new SimplePasswordCallbackHandler();
		handler.setPassword("changeit");

		KeyStore fromClasspath = new KeyStoreLoader("classpath:keystore.p12", "PKCS12", null, handler).getKeyStore();
		Assert.assertTrue(fromClasspath.isKeyEntry("test"));

		// The build copies the test resources into target/test-classes, so this path reaches the
		// same file as the classpath form above.
		KeyStore fromFile = new KeyStoreLoader("target/test-classes/keystore.p12", "PKCS12", null, handler).getKeyStore();
		Assert.assertTrue(fromFile.isKeyEntry("test"));
	}

	@Test
	public void checkMissingAndNull() throws Exception {
		try {
			new KeyStoreLoader("classpath:nothere.p12", null).getKeyStore();
			Assert.fail();
		} catch (IOException e) {
			// The message names the resource without its classpath: prefix.
			Assert.assertEquals("Resource nothere.p12 cannot be found", e.getMessage());
		}
		Assert.assertNull(new KeyStoreLoader(null, "PKCS12", null).getKeyStore());
	}
}
