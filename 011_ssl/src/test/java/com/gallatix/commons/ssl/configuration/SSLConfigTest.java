/*
 * Builds SSLConfig objects from Properties and checks the values they expose. Each SSLConfig gets
 * a PropertiesParser and a PasswordChecker that share one Properties object and one error set,
 * plus a server flag and an optional key prefix. Problems are reported by adding to that set, not
 * by throwing, so tests assert on its size. Tests cover default values, and how SSLContext
 * creation and caching behave. They also cover the tag replacement done by updateOrbProperty and a
 * real TLS handshake over loopback using a PKCS12 trust store. getProperties supplies the minimal
 * property set that each test then edits.
 */
package com.gallatix.commons.ssl.configuration;

import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Assert;
import org.junit.Test;

public class SSLConfigTest {
	private static final String STORE_NAME = "classpath:test.jks";
	private static final String TSTORE_NAME = "classpath:trustStore.jks";
	private static final String STORE_PASS = "kinamik";
	private static final String TSTORE_PASS = "changeme";
	private static final String KEY_ALIAS = "test";
	
	@Test
	public void checkServerNoPrefix() throws Exception {
		Properties props = getProperties(true, true, "");
		
		Set<String> errors = new HashSet<>();
		SSLConfig config = new SSLConfig(new PropertiesParser(props, errors), 
										 new PasswordChecker(props, errors),
										 true);
		
		Assert.assertTrue(errors.isEmpty());
		Assert.assertTrue(config.isSslEnabled());
		Assert.assertTrue(config.isServer());
		// Neither client.auth property is set, so both flags default to false.
		Assert.assertFalse(config.isClientAuthRequired());
		Assert.assertFalse(config.isClientAuthSupported());
		Assert.assertEquals(STORE_NAME, config.getKeyStoreFile());
		Assert.assertEquals(STORE_PASS, config.getKeyStorePass().getPasswd());
		Assert.assertEquals(KEY_ALIAS, config.getKeyAlias());
		// Without ssl.keystore.type the store type falls back to the JVM default, and a null
		// provider means none was named.
		Assert.assertEquals(KeyStore.getDefaultType(), config.getKeyStoreType());
		Assert.assertNull(config.getKeyStoreProvider());
		Assert.assertNotNull(config.getCipherSuites());
		// With no ssl.ciphers property this default list of eight suites is used, which is why
		// getCiphers has length 8 below.
		Assert.assertEquals("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,TLS_RSA_WITH_AES_256_CBC_SHA256,TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384,TLS_DHE_RSA_WITH_AES_256_CBC_SHA256,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_AES_256_CBC_SHA,TLS_ECDH_RSA_WITH_AES_256_CBC_SHA,TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
				config.getCipherSuites());
		// Four comma-separated entries, matching the getProtocols length of 4 asserted below.
		Assert.assertEquals("TLSv1,TLSv1.1,TLSv1.2,SSLv2Hello", config.getSslProtocols());
		Assert.assertEquals(TrustManagerFactory.getDefaultAlgorithm(), config.getTrustManagerAlgoritm());
		Assert.assertEquals(KeyManagerFactory.getDefaultAlgorithm(), config.getKeyManagerAlgoritm());
		// No ssl.key.password was set, yet the key password equals the keystore password, so it
		// defaults to it.
		Assert.assertEquals("kinamik", config.getKeyPass().getPasswd());
		Assert.assertNull(config.getTrustStoreFile());
		Assert.assertEquals(KeyStore.getDefaultType(), config.getTrustStoreType());
		Assert.assertNull(config.getTrustStoreProvider());
		// The trust store password is an empty Password object, not null, so getPasswd can be
		// called without a null check.
		Assert.assertNull(config.getTrustStorePass().getPasswd());
		Assert.assertEquals(8, config.getCiphers().length);
		Assert.assertEquals(4, config.getProtocols().length);
		Assert.assertNotNull(config.getContext());
	}
	
	@Test
	public void checkServerClientAuthEmptyCiphersProtocols() throws Exception {
		Properties props = getProperties(true, true, "");
		// A trust store is named but no password is given for it.
		props.setProperty("ssl.truststore.name", TSTORE_NAME);
		// Yes/true should give equivalent results
		props.setProperty("client.auth.required", "yes");
		// Empty strings for ciphers and protocols give zero-length arrays instead of the defaults.
		props.setProperty("ssl.ciphers", "");
		props.setProperty("ssl.protocols", "");
		props.setProperty("ssl.key.password", "kinamik");
		// "SUN" is the JDK's standard provider name; the getters return the names exactly as
		// given.
		props.setProperty("ssl.keystore.provider", "SUN");
		props.setProperty("ssl.truststore.provider", "SUN");
		
		Set<String> errors = new HashSet<>();
		SSLConfig config = new SSLConfig(new PropertiesParser(props, errors), 
										 new PasswordChecker(props, errors),
										 true);
		
		Assert.assertTrue(errors.isEmpty());
		Assert.assertEquals("kinamik", config.getKeyPass().getPasswd());
		Assert.assertTrue(config.isSslEnabled());
		Assert.assertTrue(config.isServer());
		Assert.assertTrue(config.isClientAuthRequired());
		// Only client.auth.required was set, yet supported is also true, so requiring client auth
		// implies supporting it.
		Assert.assertTrue(config.isClientAuthSupported());
		Assert.assertNotNull(config.getCipherSuites());
		SSLContext ctx = config.getContext();
		Assert.assertNotNull(ctx);
		Assert.assertEquals(0, config.getCiphers().length);
		Assert.assertEquals(0, config.getProtocols().length);
		Assert.assertEquals("SUN", config.getKeyStoreProvider());
		Assert.assertEquals("SUN", config.getTrustStoreProvider());
		// A second getContext call returns the same instance, so the context is built once and
		// cached.
		Assert.assertSame(ctx, config.getContext());
	}
	
	@Test
	public void checkPkcs12TrustStoreWithPassword() throws Exception {
		// A PKCS12 trust store, the default type, shows its certificates only with its password.
		Properties props = getProperties(true, true, "");
		props.setProperty("ssl.truststore.name", "classpath:trustStore.p12");
		props.setProperty("ssl.truststore.password", TSTORE_PASS);
		Set<String> errors = new HashSet<>();
		// One context serves both the server and the client socket, so the same keystore and trust
		// store sit on both ends; the handshake itself is the check, so the error set is not
		// examined.
		SSLContext ctx = new SSLConfig(new PropertiesParser(props, errors), new PasswordChecker(props, errors), true)
				.getContext();

		// Both ends present the test key and need the other's certificate to be trusted.
		try (SSLServerSocket server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 1,
				InetAddress.getLoopbackAddress())) {
			// The server socket is bound to an ephemeral loopback port with a backlog of one, and
			// it demands a client certificate so that both directions of trust are exercised.
			server.setNeedClientAuth(true);
			// the keys of test.jks are DSA, which TLSv1.3 does not take
			server.setEnabledProtocols(new String[] { "TLSv1.2" });
			// The server side runs on its own thread because accept and the handshake block until
			// the client connects.
			new Thread(() -> {
				try (SSLSocket sock = (SSLSocket) server.accept()) {
					sock.startHandshake();
				} catch (IOException e) {
					// the client sees the failure too
				}
			}).start();
			try (SSLSocket sock = (SSLSocket) ctx.getSocketFactory().createSocket(server.getInetAddress(),
					server.getLocalPort())) {
				// If either side's certificate is not trusted or no protocol matches, this
				// handshake throws and fails the test.
				sock.startHandshake();
			}
		}
	}

	@Test
	public void checkReplacementTags() throws Exception {
		// Trust store password and providers are set here so that every tag has a non-null value
		// to compare.
		Properties props = getProperties(true, true, "");
		
		props.setProperty("ssl.truststore.name", TSTORE_NAME);
		props.setProperty("ssl.truststore.password", TSTORE_PASS);
		props.setProperty("ssl.keystore.provider", "SUN");
		props.setProperty("ssl.truststore.provider", "SUN");
		
		Set<String> errors = new HashSet<>();
		SSLConfig config = new SSLConfig(new PropertiesParser(props, errors), 
										 new PasswordChecker(props, errors),
										 true);
		
		// With SSL enabled, <protocol> becomes "ssliop" and <use_ssl> becomes "true"; the other
		// tags map to the matching getters.
		Assert.assertEquals("ssliop", config.updateOrbProperty("<protocol>"));
		Assert.assertEquals("true", config.updateOrbProperty("<use_ssl>"));
		Assert.assertEquals(STORE_NAME, config.updateOrbProperty("<keystore_file>"));
		Assert.assertEquals(STORE_PASS, config.updateOrbProperty("<keystore_pass>"));
		Assert.assertEquals(config.getKeyStoreType(), config.updateOrbProperty("<keystore_type>"));
		Assert.assertEquals(config.getKeyStoreProvider(), config.updateOrbProperty("<keystore_provider>"));
		Assert.assertEquals(config.getKeyAlias(), config.updateOrbProperty("<key_alias>"));
		// <key_pass> yields the keystore password because no separate key password is configured.
		Assert.assertEquals(STORE_PASS, config.updateOrbProperty("<key_pass>"));
		Assert.assertEquals(config.getTrustStoreFile(), config.updateOrbProperty("<truststore_file>"));
		Assert.assertEquals(TSTORE_PASS, config.updateOrbProperty("<truststore_pass>"));
		Assert.assertEquals(config.getTrustStoreType(), config.updateOrbProperty("<truststore_type>"));
		Assert.assertEquals(config.getTrustStoreProvider(), config.updateOrbProperty("<truststore_provider>"));
		Assert.assertEquals(config.getCipherSuites(), config.updateOrbProperty("<ssl_cipher_suites>"));
		Assert.assertEquals(config.getSslProtocols(), config.updateOrbProperty("<ssl_protocols>"));
		Assert.assertEquals(config.getKeyManagerAlgoritm(), config.updateOrbProperty("<key_manager_algorithm>"));
		Assert.assertEquals(config.getTrustManagerAlgoritm(), config.updateOrbProperty("<trust_manager_algorithm>"));
	}
	
	@Test
	public void checkTwoReplacementTags() throws Exception {
		Properties props = getProperties(true, true, "");
		Set<String> errors = new HashSet<>();
		// Only the defaults from getProperties are used; no trust store is set.
		SSLConfig config = new SSLConfig(new PropertiesParser(props, errors), 
										 new PasswordChecker(props, errors),
										 true);
		// every tag of one value is replaced, not only the last one
		Assert.assertEquals("ssliop://" + STORE_NAME, config.updateOrbProperty("<protocol>://<keystore_file>"));
	}

	@Test
	public void checkReplacementTagsWithProviders() throws Exception {
		// Unlike checkReplacementTags, no trust store password or providers are set, so the
		// provider tags compare against null getters.
		Properties props = getProperties(true, true, "");
		
		props.setProperty("ssl.truststore.name", TSTORE_NAME);

		Set<String> errors = new HashSet<>();
		SSLConfig config = new SSLConfig(new PropertiesParser(props, errors), 
										 new PasswordChecker(props, errors),
										 true);
		
		Assert.assertEquals("ssliop", config.updateOrbProperty("<protocol>"));
		Assert.assertEquals("true", config.updateOrbProperty("<use_ssl>"));
		Assert.assertEquals(STORE_NAME, config.updateOrbProperty("<keystore_file>"));
		Assert.assertEquals(STORE_PASS, config.updateOrbProperty("<keystore_pass>"));
		Assert.assertEquals(config.getKeyStoreType(), config.updateOrbProperty("<keystore_type>"));
		Assert.assertEquals(config.getKeyStoreProvider(), config.updateOrbProperty("<keystore_provider>"));
		Assert.assertEquals(config.getKeyAlias(), config.updateOrbProperty("<key_alias>"));
		Assert.assertEquals(STORE_PASS, config.updateOrbProperty("<key_pass>"));
		Assert.assertEquals(config.getTrustStoreFile(), config.updateOrbProperty("<truststore_file>"));
		// A tag whose value is missing turns the whole result into null, not into the literal tag
		// text.
		Assert.assertNull(config.updateOrbProperty("<truststore_pass>"));
		Assert.assertEquals(config.getTrustStoreType(), config.updateOrbProperty("<truststore_type>"));
		Assert.assertEquals(config.getTrustStoreProvider(), config.updateOrbProperty("<truststore_provider>"));
		Assert.assertEquals(config.getCipherSuites(), config.updateOrbProperty("<ssl_cipher_suites>"));
		Assert.assertEquals(config.getSslProtocols(), config.updateOrbProperty("<ssl_protocols>"));
		Assert.assertEquals(config.getKeyManagerAlgoritm(), config.updateOrbProperty("<key_manager_algorithm>"));
		Assert.assertEquals(config.getTrustManagerAlgoritm(), config.updateOrbProperty("<trust_manager_algorithm>"));
	}
	
	@Test
	public void checkReplacementTagsNoSSL() throws Exception {
		Properties props = new Properties();
		// Only ssl.enabled is set, and to "no", so the parser accepts yes/no as well as
		// true/false.
		props.setProperty("ssl.enabled", "no");
		
		Set<String> errors = new HashSet<>();
		SSLConfig config = new SSLConfig(new PropertiesParser(props, errors), 
										 new PasswordChecker(props, errors),
										 true);
		
		// With SSL disabled the protocol falls back to "iiop", and every store, key and algorithm
		// tag yields null.
		Assert.assertEquals("iiop", config.updateOrbProperty("<protocol>"));
		Assert.assertEquals("false", config.updateOrbProperty("<use_ssl>"));
		Assert.assertNull(config.updateOrbProperty("<keystore_file>"));
		Assert.assertNull(config.updateOrbProperty("<keystore_pass>"));
		Assert.assertNull(config.updateOrbProperty("<keystore_type>"));
		Assert.assertNull(config.updateOrbProperty("<keystore_provider>"));
		Assert.assertNull(config.updateOrbProperty("<key_alias>"));
		Assert.assertNull(config.updateOrbProperty("<key_pass>"));
		Assert.assertNull(config.updateOrbProperty("<truststore_file>"));
		Assert.assertNull(config.updateOrbProperty("<truststore_pass>"));
		Assert.assertNull(config.updateOrbProperty("<truststore_type>"));
		Assert.assertNull(config.updateOrbProperty("<truststore_provider>"));
		Assert.assertNull(config.updateOrbProperty("<ssl_cipher_suites>"));
		Assert.assertNull(config.updateOrbProperty("<ssl_protocols>"));
		Assert.assertNull(config.updateOrbProperty("<key_manager_algorithm>"));
		Assert.assertNull(config.updateOrbProperty("<trust_manager_algorithm>"));
	}

	@Test
	public void checkServerPrefix() throws Exception {
		Properties props = getProperties(true, true, "test.");
		
		Set<String> errors = new HashSet<>();
		// The same prefix is passed to the constructor, so every key is read as "test." plus the
		// plain name.
		SSLConfig config = new SSLConfig(new PropertiesParser(props, errors), 
										 new PasswordChecker(props, errors),
										 true, "test.");
		
		Assert.assertTrue(config.isSslEnabled());
		Assert.assertTrue(config.isServer());
		Assert.assertFalse(config.isClientAuthRequired());
		Assert.assertFalse(config.isClientAuthSupported());
		Assert.assertEquals(STORE_NAME, config.getKeyStoreFile());
		Assert.assertEquals(STORE_PASS, config.getKeyStorePass().getPasswd());
		Assert.assertEquals(KEY_ALIAS, config.getKeyAlias());
		Assert.assertEquals(KeyStore.getDefaultType(), config.getKeyStoreType());
		Assert.assertNull(config.getKeyStoreProvider());
		Assert.assertTrue(errors.isEmpty());
	}
	
	@Test
	public void happyPathClientNoPrefix() throws Exception {
		// Client mode needs no keystore settings, so no errors are expected without them, and
		// the context is built without one.
		Properties props = getProperties(true, false, "");
		
		Set<String> errors = new HashSet<>();
		SSLConfig config = new SSLConfig(new PropertiesParser(props, errors), 
										 new PasswordChecker(props, errors),
										 false);
		
		Assert.assertTrue(config.isSslEnabled());
		Assert.assertFalse(config.isServer());
		Assert.assertFalse(config.isClientAuthRequired());
		Assert.assertFalse(config.isClientAuthSupported());
		Assert.assertTrue(errors.isEmpty());
		Assert.assertNotNull(config.getContext());
	}
	
	@Test
	public void happyPathClientPrefix() throws Exception {
		// Client mode with a prefix: only test.ssl.enabled is present.
		Properties props = getProperties(true, false, "test.");
		
		Set<String> errors = new HashSet<>();
		SSLConfig config = new SSLConfig(new PropertiesParser(props, errors), 
										 new PasswordChecker(props, errors),
										 false, "test.");
		
		Assert.assertTrue(config.isSslEnabled());
		Assert.assertFalse(config.isServer());
		Assert.assertFalse(config.isClientAuthRequired());
		Assert.assertFalse(config.isClientAuthSupported());
		Assert.assertTrue(errors.isEmpty());
	}
	
	@Test
	public void happyPathDisabled() throws Exception {
		// Only ssl.enabled=false is present; no store settings are required when SSL is off, so no
		// errors are recorded.
		Properties props = getProperties(false, false, "");
		
		Set<String> errors = new HashSet<>();
		SSLConfig config = new SSLConfig(new PropertiesParser(props, errors), 
										 new PasswordChecker(props, errors),
										 false);
		
		Assert.assertFalse(config.isSslEnabled());
		Assert.assertTrue(errors.isEmpty());
	}
	
	@Test
	public void happyPathClientAuth() throws Exception {
		Properties props = getProperties(true, true, "");
		// Only supported is set, so this checks it can be enabled without required.
		props.setProperty("client.auth.supported", "true");
		
		Set<String> errors = new HashSet<>();
		SSLConfig config = new SSLConfig(new PropertiesParser(props, errors), 
										 new PasswordChecker(props, errors),
										 true);
		
		Assert.assertTrue(config.isSslEnabled());
		Assert.assertTrue(config.isServer());
		Assert.assertTrue(config.isClientAuthSupported());
		Assert.assertTrue(errors.isEmpty());
	}
	
	@Test
	public void missingStoreName() throws Exception {
		Properties props = getProperties(true, true, "");
		// Each missing required server key adds one entry to the error set; the constructor still
		// returns an object.
		props.remove("ssl.keystore.name");
		
		Set<String> errors = new HashSet<>();
		Assert.assertNotNull(new SSLConfig(new PropertiesParser(props, errors), 
										   new PasswordChecker(props, errors),
										   true));
		Assert.assertEquals(1, errors.size());
	}
	
	@Test
	public void missingStorePass() throws Exception {
		Properties props = getProperties(true, true, "");
		// Removing only the keystore password yields a single error, even though the key password
		// would normally default to it.
		props.remove("ssl.keystore.password");
		
		Set<String> errors = new HashSet<>();
		Assert.assertNotNull(new SSLConfig(new PropertiesParser(props, errors), 
										   new PasswordChecker(props, errors),
										   true));
		Assert.assertEquals(1, errors.size());
	}
	
	@Test
	public void missingAll() throws Exception {
		Properties props = getProperties(true, true, "");
		props.remove("ssl.keystore.name");
		props.remove("ssl.keystore.password");
		props.remove("ssl.key.alias");
		
		Set<String> errors = new HashSet<>();
		Assert.assertNotNull(new SSLConfig(new PropertiesParser(props, errors), 
										   new PasswordChecker(props, errors),
										   true));
		// Being server requires ssl.keystore.name, ssl.keystore.password and ssl.key.alias
		Assert.assertEquals(3, errors.size());
	}
	
	/**
	 * "" + enabled turns the flag into "true" or "false"; the three keystore keys are added only
	 * when SSL is enabled in server mode, all under the same prefix.
	 */
	private Properties getProperties(boolean enabled, boolean server, String prefix) {
		Properties props = new Properties();
		props.setProperty(prefix + "ssl.enabled", "" + enabled);
		if (enabled && server) {
			props.setProperty(prefix + "ssl.keystore.name", STORE_NAME);
			props.setProperty(prefix + "ssl.keystore.password", STORE_PASS);
			props.setProperty(prefix + "ssl.key.alias", KEY_ALIAS);
		}
		return props;
	}
}
