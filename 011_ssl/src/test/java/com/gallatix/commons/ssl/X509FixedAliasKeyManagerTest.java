/*
 * Loads the test.jks keystore through KeyStoreLoader, builds a default X509KeyManager from it, and
 * checks how X509FixedAliasKeyManager combines that delegate with a fixed alias and password. The
 * setup runs before each test, so every test gets a fresh keystore and delegate. Each test builds
 * a manager with a different alias and password. It then checks which alias the choose methods
 * return and which private key, if any, getPrivateKey gives back.
 */
package com.gallatix.commons.ssl;

import com.gallatix.commons.passwd.Password;
import com.gallatix.commons.security.callbacks.SimplePasswordCallbackHandler;
import com.gallatix.commons.security.keys.KeyStoreLoader;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class X509FixedAliasKeyManagerTest {
	private static final String PASS = "kinamik";
	private static final String ALIAS = "test";
	
	private KeyStore keyStore;
	private X509KeyManager keyManager;

	@Before
	public void before() throws Exception {
		SimplePasswordCallbackHandler handler = new SimplePasswordCallbackHandler();
		handler.setPassword(PASS);
		KeyStoreLoader loader = new KeyStoreLoader("classpath:test.jks", handler);
		keyStore = loader.getKeyStore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASS.toCharArray());
        // If the factory returned several X509KeyManager instances, the last one would be kept; if
        // it returned none, keyManager would stay null.
        for (KeyManager km : kmf.getKeyManagers()) {
        	if (km instanceof X509KeyManager) {
        		keyManager = (X509KeyManager)km;
        	}
        }
	}

	@Test
	public void checkWithPass() throws Exception {
		X509FixedAliasKeyManager manager = new X509FixedAliasKeyManager(keyStore, ALIAS, new Password(PASS), keyManager);
		Assert.assertNotNull(manager);
		PrivateKey ref = (PrivateKey)keyStore.getKey(ALIAS, PASS.toCharArray());
		// The requested alias "boo" is ignored: with a fixed alias the manager returns the key
		// stored under ALIAS.
		Assert.assertEquals(ref, manager.getPrivateKey("boo"));
		Assert.assertEquals(ALIAS,manager.chooseClientAlias(null, null, null));
		Assert.assertEquals(ALIAS,manager.chooseServerAlias(null, null, null));
		Assert.assertEquals(ALIAS,manager.chooseEngineClientAlias(null, null, null));
		Assert.assertEquals(ALIAS,manager.chooseEngineServerAlias(null, null, null));
		// Alias lists are not pinned to the fixed alias; this expects both DSA aliases in the
		// keystore to be reported.
		Assert.assertEquals(2,manager.getServerAliases("DSA", null).length);
		Assert.assertEquals(2,manager.getClientAliases("DSA", null).length);
	}
	
	@Test
	public void checkNoPass() throws Exception {
		// A Password wrapping null must still unlock the key, so these checks expect the key under
		// ALIAS to be found without a separate key password.
		X509FixedAliasKeyManager manager = new X509FixedAliasKeyManager(keyStore, ALIAS, new Password(null), keyManager);
		Assert.assertNotNull(manager);
		PrivateKey ref = (PrivateKey)keyStore.getKey(ALIAS, PASS.toCharArray());
		Assert.assertEquals(ref, manager.getPrivateKey("boo"));
		Assert.assertEquals(ALIAS,manager.chooseClientAlias(null, null, null));
		Assert.assertEquals(ALIAS,manager.chooseServerAlias(null, null, null));
		Assert.assertEquals(ALIAS,manager.chooseEngineClientAlias(null, null, null));
		Assert.assertEquals(ALIAS,manager.chooseEngineServerAlias(null, null, null));
		Assert.assertEquals(1,manager.getCertificateChain(ALIAS).length);
		Assert.assertEquals(1,manager.getCertificateChain("boo").length);
	}
	
	@Test
	public void checkNullPass() throws Exception {
		// A null Password object is expected to behave the same as a Password wrapping null.
		X509FixedAliasKeyManager manager = new X509FixedAliasKeyManager(keyStore, ALIAS, null, keyManager);
		Assert.assertNotNull(manager);
		PrivateKey ref = (PrivateKey)keyStore.getKey(ALIAS, PASS.toCharArray());
		Assert.assertEquals(ref, manager.getPrivateKey("boo"));
		Assert.assertEquals(ALIAS,manager.chooseClientAlias(null, null, null));
		Assert.assertEquals(ALIAS,manager.chooseServerAlias(null, null, null));
		Assert.assertEquals(ALIAS,manager.chooseEngineClientAlias(null, null, null));
		Assert.assertEquals(ALIAS,manager.chooseEngineServerAlias(null, null, null));
		Assert.assertEquals(1,manager.getCertificateChain(ALIAS).length);
		Assert.assertEquals(1,manager.getCertificateChain("boo").length);
	}

	@Test
	public void checkNoAlias() throws Exception {
		// With no fixed alias, the choose methods fall through to the delegate, so the key type
		// passed in now matters; it is taken from the certificate's public key algorithm.
		X509FixedAliasKeyManager manager = new X509FixedAliasKeyManager(keyStore, null, new Password(PASS), keyManager);
		Assert.assertNotNull(manager);
		PrivateKey ref = (PrivateKey)keyStore.getKey("boo", PASS.toCharArray());
		Certificate cert = keyStore.getCertificate(ALIAS);
		String alg = cert.getPublicKey().getAlgorithm();
		Assert.assertEquals(ref, manager.getPrivateKey("boo"));
		String[] keyType = { alg };
		Assert.assertEquals("boo",manager.chooseClientAlias(keyType, null, null));
		Assert.assertEquals("boo",manager.chooseServerAlias(alg, null, null));
		// The engine variants answer null here, while the socket variants above answer "boo" for
		// the same key type.
		Assert.assertNull(manager.chooseEngineClientAlias(keyType, null, null));
		Assert.assertNull(manager.chooseEngineServerAlias(alg, null, null));
	}

	@Test
	public void checkWrongAlias() throws Exception {
		// The fixed alias is returned by every choose method even though the keystore has no entry
		// with that name.
		X509FixedAliasKeyManager manager = new X509FixedAliasKeyManager(keyStore, "wrong", new Password(PASS), keyManager);
		Assert.assertNotNull(manager);
		Assert.assertEquals("wrong",manager.chooseClientAlias(null, null, null));
		Assert.assertEquals("wrong",manager.chooseServerAlias(null, null, null));
		Assert.assertEquals("wrong",manager.chooseEngineClientAlias(null, null, null));
		Assert.assertEquals("wrong",manager.chooseEngineServerAlias(null, null, null));
		// Because the fixed alias has no key, getPrivateKey yields null for any requested alias,
		// including ones that do exist.
		Assert.assertNull(manager.getPrivateKey("wrong"));
		Assert.assertNull(manager.getPrivateKey("boo"));
		Assert.assertNull(manager.getPrivateKey(ALIAS));
	}

	@Test
	public void checkWrongPass() throws Exception {
		// A password that does not match gives null from getPrivateKey rather than an exception.
		X509FixedAliasKeyManager manager = new X509FixedAliasKeyManager(keyStore, ALIAS, new Password("wrong"), keyManager);
		Assert.assertNotNull(manager);
		Assert.assertNull(manager.getPrivateKey("wrong"));
		Assert.assertNull(manager.getPrivateKey("boo"));
		Assert.assertNull(manager.getPrivateKey(ALIAS));
	}
}
