/*
 * Checks how AcceptorConfiguration turns acceptor.* properties into a server address, port,
 * preprocessing queue size and SSL settings, and how it reports bad values. Problems never surface
 * as exceptions in these tests. Each one adds a message to the errors set that the
 * PropertiesParser and PasswordChecker share, and the tests count those messages and match them by
 * substring. before() rebuilds the properties with SSL off, and each test then adds or overrides
 * keys on that same Properties object before constructing the configuration. Tests that open a
 * server socket keep it in a field so that after() can free the fixed port.
 */
package com.gallatix.commons.acceptor.configuration;

import com.gallatix.commons.passwd.Password;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AcceptorConfigurationTest
{
	/**
	 * The wildcard IPv4 address; testTcp expects getHostAddress to give back exactly this text.
	 */
	public static final String SERVER_ADRESS = "0.0.0.0";
	private Set<String> errors;
	private Properties props;
	private PropertiesParser parser;
	private PasswordChecker checker;
	/**
	 * One port for every test, which is why after() must close any socket a test opened before the
	 * next test binds it.
	 */
	private int port = 6666;
	private ServerSocket socket;
	
	@After
	public void after() throws Exception
	{
		// The socket is null when a test built none, and it may already be closed; both cases are
		// skipped.
		if ( this.socket != null && !this.socket.isClosed() )
			this.socket.close();
	}
	
	@Before
	public void before() throws Exception
	{
		this.errors = new HashSet<String>();
		// A fresh Properties object and errors set for each test, with SSL off and the fixed port,
		// so one test's overrides never leak into the next.
		this.props = new Properties();
		this.props.setProperty( "acceptor.address", SERVER_ADRESS );
		this.props.setProperty( "acceptor.port", String.valueOf( this.port ) );
		this.props.setProperty( "acceptor.ssl.enabled", "false" );
		// The parser and checker read this same Properties instance, so keys that a test sets
		// after before() still reach the configuration.
		this.parser = new PropertiesParser( this.props, errors );
		this.checker = new PasswordChecker( props, errors );
	}
	
	@Test
	public void testTcp() throws Exception
	{
		// With SSL disabled the checker is not needed, so null is passed and no error results; the
		// SSL config still exists and reports every flag as false.
		AcceptorConfiguration config = new AcceptorConfiguration( parser, null );
		assertTrue( this.errors.isEmpty() );
		assertFalse( config.getSslConfig().isSslEnabled() );
		assertFalse( config.getSslConfig().isClientAuthRequired() );
		assertFalse( config.getSslConfig().isClientAuthSupported() );
		assertEquals( this.port, config.getServerPort() );
		assertEquals( SERVER_ADRESS, config.getServerAddress().getHostAddress() );
		// Built from the plain configuration and kept in the field so that after() closes it.
		socket = config.getServerSocket();
		assertNotNull( socket );
	}
	
	@Test
	public void testQueueSizeOK() throws Exception
	{
		// 1234 lies inside the accepted range and comes back unchanged.
		this.props.setProperty( "acceptor.queue.size", "1234" );
		AcceptorConfiguration config = new AcceptorConfiguration( parser, null );
		assertTrue( this.errors.isEmpty() );
		assertEquals( 1234, config.getPreprocessingQueueSize() );
	}
	
	@Test
	public void testQueueSizeLowerLimit() throws Exception
	{
		// 11 is the smallest accepted size: the rule is strictly greater than 10 and strictly less
		// than 200000.
		this.props.setProperty( "acceptor.queue.size", "11" );
		AcceptorConfiguration config = new AcceptorConfiguration( parser, null );
		assertTrue( this.errors.isEmpty() );
		assertEquals( 11, config.getPreprocessingQueueSize() );
	}
	
	@Test
	public void testQueueSizeTooLow() throws Exception
	{
		this.props.setProperty( "acceptor.queue.size", "10" );
		new AcceptorConfiguration( parser, null );
		assertFalse( this.errors.isEmpty() );
		assertEquals( 1, this.errors.size() );
		// There is exactly one error, so toArray()[0] is deterministic despite the HashSet's
		// undefined order.
		assertEquals( "Property named acceptor.queue.size with value 10 is not > 10 && < 200000", this.errors.toArray()[0] );
	}
	
	@Test
	public void testQueueSizeUpperLimit() throws Exception
	{
		this.props.setProperty( "acceptor.queue.size", "200000" );
		new AcceptorConfiguration( parser, null );
		assertFalse( this.errors.isEmpty() );
		assertEquals( 1, this.errors.size() );
		// The message prints the value with grouping, 200,000, while the limit in the same text
		// stays unformatted.
		assertEquals( "Property named acceptor.queue.size with value 200,000 is not > 10 && < 200000", this.errors.toArray()[0] );
	}
	
	@Test
	public void testInvalidQueueSizeInvalid() throws Exception
	{
		this.props.setProperty( "acceptor.queue.size", "nine" );
		new AcceptorConfiguration( parser, null );
		assertFalse( this.errors.isEmpty() );
		assertEquals( 1, this.errors.size() );
		assertTrue( this.errorsContains( "acceptor.queue.size" ) );
	}
	
	@Test
	public void testInvalidQueueSizeNegative() throws Exception
	{
		// Rejected with a single error naming the key, like the non-numeric value above.
		this.props.setProperty( "acceptor.queue.size", "-567" );
		new AcceptorConfiguration( parser, null );
		assertFalse( this.errors.isEmpty() );
		assertEquals( 1, this.errors.size() );
		assertTrue( this.errorsContains( "acceptor.queue.size" ) );
	}
	
	@Test
	public void invalidPort() throws Exception
	{
		// A negative port is rejected with one error naming acceptor.port; the non-numeric port
		// below gives the same.
		this.props.setProperty( "acceptor.port", "-234" );
		new AcceptorConfiguration( parser, null );
		assertFalse( this.errors.isEmpty() );
		assertEquals( 1, this.errors.size() );
		assertTrue( this.errorsContains( "acceptor.port" ) );
	}
	
	@Test
	public void notIntPort() throws Exception
	{
		this.props.setProperty( "acceptor.port", "string" );
		new AcceptorConfiguration( parser, null );
		assertFalse( this.errors.isEmpty() );
		assertEquals( 1, this.errors.size() );
		assertTrue( this.errorsContains( "acceptor.port" ) );
	}
	
	@Test
	public void notAnAddress() throws Exception
	{
		this.props.setProperty( "acceptor.address", "a load of bull" );
		new AcceptorConfiguration( parser, null );
		assertFalse( this.errors.isEmpty() );
		assertEquals( 1, this.errors.size() );
		assertTrue( this.errorsContains( "acceptor.address" ) );
	}
	
	@Test
	public void invalidAddress() throws Exception
	{
		// Four dotted numbers with parts above 255 are not a valid IPv4 address, and they are
		// rejected just like free text.
		this.props.setProperty( "acceptor.address", "658.569.369.852" );
		new AcceptorConfiguration( parser, null );
		assertFalse( this.errors.isEmpty() );
		assertEquals( 1, this.errors.size() );
		assertTrue( this.errorsContains( "acceptor.address" ) );
	}
	
	// SSL Tests
	
	@Test
	public void sslNoKeyStore() throws Exception
	{
		// SSL on with no keystore settings yields three errors; only the keystore name and
		// password errors are checked by key.
		this.props.setProperty( "acceptor.ssl.enabled", "true" );
		new AcceptorConfiguration( parser, checker );
		assertFalse( this.errors.isEmpty() );
		assertEquals( 3, this.errors.size() );
		assertTrue( this.errorsContains( "acceptor.ssl.keystore.name" ) );
		assertTrue( this.errorsContains( "acceptor.ssl.keystore.password" ) );
	}
	
	@Test
	public void sslStoreType() throws Exception
	{
		this.props.setProperty( "acceptor.ssl.enabled", "true" );
		this.props.setProperty( "acceptor.ssl.keystore.name", "classpath:keys.jks" );
		this.props.setProperty( "acceptor.ssl.keystore.password", "kinamik" );
		this.props.setProperty( "acceptor.ssl.key.alias", "log4j" );
		// No acceptor.ssl.keystore.type is set, so the type falls back to
		// KeyStore.getDefaultType().
		AcceptorConfiguration config = new AcceptorConfiguration( this.parser, this.checker );
		
		assertTrue( this.errors.isEmpty() );
		assertEquals( KeyStore.getDefaultType(), config.getSslConfig().getKeyStoreType() );
		assertEquals( "classpath:keys.jks", config.getSslConfig().getKeyStoreFile() );
		assertEquals( "log4j", config.getSslConfig().getKeyAlias() );
	}
	
	@Test
	public void sslOk() throws Exception
	{
		this.props.setProperty( "acceptor.ssl.enabled", "true" );
		this.props.setProperty( "acceptor.ssl.keystore.name", "classpath:keys.jks" );
		this.props.setProperty( "acceptor.ssl.keystore.password", "kinamik" );
		this.props.setProperty( "acceptor.ssl.keystore.provider", "SUN" );
		this.props.setProperty( "acceptor.ssl.key.alias", "log4j" );
		// Cipher and protocol lists are not configured here, so the 8 ciphers and 4 protocols are
		// defaults chosen by the configuration.
		AcceptorConfiguration config = new AcceptorConfiguration( this.parser, this.checker );
		
		assertTrue( this.errors.isEmpty() );
		assertEquals( KeyStore.getDefaultType(), config.getSslConfig().getKeyStoreType() );
		assertEquals( "SUN", config.getSslConfig().getKeyStoreProvider() );
		Password pass = new Password( "kinamik" );
		// Compared as Password objects through equals, not as strings.
		assertEquals( pass, config.getSslConfig().getKeyStorePass() );
		assertEquals( "classpath:keys.jks", config.getSslConfig().getKeyStoreFile() );
		assertEquals( "log4j", config.getSslConfig().getKeyAlias() );
		assertEquals( 8, config.getSslConfig().getCiphers().length );
		assertEquals( 4, config.getSslConfig().getProtocols().length );
		socket = config.getServerSocket();
		assertNotNull( socket );
	}
	
	@Test
	public void sslOkTrustPass() throws Exception
	{
		this.props.setProperty( "acceptor.ssl.enabled", "true" );
		this.props.setProperty( "acceptor.ssl.keystore.name", "classpath:keys.jks" );
		this.props.setProperty( "acceptor.ssl.keystore.password", "kinamik" );
		this.props.setProperty( "acceptor.ssl.keystore.provider", "SUN" );
		this.props.setProperty( "acceptor.ssl.key.alias", "log4j" );
		this.props.setProperty( "acceptor.ssl.truststore.name", "classpath:keys.jks" );
		this.props.setProperty( "acceptor.ssl.truststore.password", "kinamik" );
		this.props.setProperty( "acceptor.ssl.truststore.provider", "SUN" );
		// The trust store name, password and provider are accepted without error; only the key
		// store values are asserted.
		AcceptorConfiguration config = new AcceptorConfiguration( this.parser, this.checker );
		
		assertTrue( this.errors.isEmpty() );
		assertEquals( KeyStore.getDefaultType(), config.getSslConfig().getKeyStoreType() );
		assertEquals( "SUN", config.getSslConfig().getKeyStoreProvider() );
		Password pass = new Password( "kinamik" );
		assertEquals( pass, config.getSslConfig().getKeyStorePass() );
		assertEquals( "classpath:keys.jks", config.getSslConfig().getKeyStoreFile() );
		assertEquals( "log4j", config.getSslConfig().getKeyAlias() );
		assertEquals( 8, config.getSslConfig().getCiphers().length );
		assertEquals( 4, config.getSslConfig().getProtocols().length );
		socket = config.getServerSocket();
		assertNotNull( socket );
	}
	
	@Test
	public void sslOkCiphersProtocols() throws Exception
	{
		this.props.setProperty( "acceptor.ssl.enabled", "true" );
		this.props.setProperty( "acceptor.ssl.keystore.name", "classpath:keys.jks" );
		this.props.setProperty( "acceptor.ssl.keystore.password", "kinamik" );
		this.props.setProperty( "acceptor.ssl.keystore.provider", "SUN" );
		this.props.setProperty( "acceptor.ssl.key.alias", "log4j" );
		// Eight comma-separated suites, matching the default count checked in sslOk.
		this.props.setProperty( "acceptor.ssl.ciphers", "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,TLS_RSA_WITH_AES_256_CBC_SHA256,TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384,TLS_DHE_RSA_WITH_AES_256_CBC_SHA256,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_AES_256_CBC_SHA,TLS_ECDH_RSA_WITH_AES_256_CBC_SHA,TLS_DHE_RSA_WITH_AES_256_CBC_SHA" );
		this.props.setProperty( "acceptor.ssl.protocols", "TLSv1,TLSv1.1,TLSv1.2,SSLv2Hello" );
		AcceptorConfiguration config = new AcceptorConfiguration( this.parser, this.checker );
		
		assertTrue( this.errors.isEmpty() );
		assertEquals( KeyStore.getDefaultType(), config.getSslConfig().getKeyStoreType() );
		assertEquals( "SUN", config.getSslConfig().getKeyStoreProvider() );
		Password pass = new Password( "kinamik" );
		assertEquals( pass, config.getSslConfig().getKeyStorePass() );
		assertEquals( "classpath:keys.jks", config.getSslConfig().getKeyStoreFile() );
		assertEquals( "log4j", config.getSslConfig().getKeyAlias() );
		// getCipherSuites gives back the raw comma string, while getProtocols gives the list split
		// on commas, as the next line compares.
		assertEquals( "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,TLS_RSA_WITH_AES_256_CBC_SHA256,TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384,TLS_DHE_RSA_WITH_AES_256_CBC_SHA256,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_AES_256_CBC_SHA,TLS_ECDH_RSA_WITH_AES_256_CBC_SHA,TLS_DHE_RSA_WITH_AES_256_CBC_SHA", config.getSslConfig().getCipherSuites() );
		assertTrue( Arrays.equals( StringUtils.split( "TLSv1,TLSv1.1,TLSv1.2,SSLv2Hello", ',' ), config.getSslConfig().getProtocols() ) );
		socket = config.getServerSocket();
		assertNotNull( socket );
	}
	
	@Test
	public void sslOkEncryptedPassword() throws Exception
	{
		this.props.setProperty( "acceptor.ssl.enabled", "true" );
		this.props.setProperty( "acceptor.ssl.keystore.name", "classpath:keys.jks" );
		// The enc: form must resolve, through the checker, to a Password equal to the plain one
		// used in sslOk.
		this.props.setProperty( "acceptor.ssl.keystore.password", "enc:+OqSep5P+xBjy3/bn0LWV6H3udHmZDH1" );
		this.props.setProperty( "acceptor.ssl.key.alias", "log4j" );
		AcceptorConfiguration config = new AcceptorConfiguration( this.parser, this.checker );
		
		assertTrue( this.errors.isEmpty() );
		Password pass = new Password( "kinamik" );
		assertEquals( pass, config.getSslConfig().getKeyStorePass() );
		
		socket = config.getServerSocket();
		assertNotNull( socket );
	}
	
	@Test
	public void sslDistinctKeyPassword() throws Exception
	{
		this.props.setProperty( "acceptor.ssl.enabled", "true" );
		// keypass.jks: store password "kinamik", key password "velorin"
		this.props.setProperty( "acceptor.ssl.keystore.name", "classpath:keypass.jks" );
		this.props.setProperty( "acceptor.ssl.keystore.password", "kinamik" );
		this.props.setProperty( "acceptor.ssl.key.password", "velorin" );
		this.props.setProperty( "acceptor.ssl.key.alias", "log4j" );
		// No error and a built socket show that the separately given key password was accepted
		// alongside the different store password.
		AcceptorConfiguration config = new AcceptorConfiguration( this.parser, this.checker );

		assertTrue( this.errors.isEmpty() );
		socket = config.getServerSocket();
		assertNotNull( socket );
	}

	@Test
	public void sslNoPassword() throws Exception
	{
		this.props.setProperty( "acceptor.ssl.enabled", "true" );
		this.props.setProperty( "acceptor.ssl.keystore.name", "classpath:keys.jks" );
		this.props.setProperty( "acceptor.ssl.key.alias", "log4j" );
		new AcceptorConfiguration( this.parser, this.checker );
		// A missing store password is one error; the store name is present, so no name error
		// appears.
		assertEquals( 1, this.errors.size() );
		assertTrue( this.errorsContains( "acceptor.ssl.keystore.password" ) );

	}
	
	@Test
	public void sslBadPassword() throws Exception
	{
		this.props.setProperty( "acceptor.ssl.enabled", "true" );
		this.props.setProperty( "acceptor.ssl.keystore.name", "classpath:keys.jks" );
		this.props.setProperty( "acceptor.ssl.keystore.password", "enc:vWAyZp36lEDhXmLNzN8wqA%3D%3D" );
		this.props.setProperty( "acceptor.ssl.key.alias", "log4j" );
		new AcceptorConfiguration( this.parser, this.checker );
		assertEquals( 1, this.errors.size() );
		// The message echoes the raw property value, so the error is found by that text.
		assertTrue( this.errorsContains( "enc:vWAyZp36lEDhXmLNzN8wqA%3D%3D" ) );
	}
	
	@Test
	public void sslBadKeystore() throws Exception
	{
		this.props.setProperty( "acceptor.ssl.enabled", "true" );
		this.props.setProperty( "acceptor.ssl.keystore.name", "classpath:keys.jks" );
		this.props.setProperty( "acceptor.ssl.keystore.password", "theCowJumpedOverTheMoon" );
		this.props.setProperty( "acceptor.ssl.key.alias", "badalias" );
		// A wrong password makes loading the store fail with the KeyStore message below; only one
		// error appears, so the unknown alias adds none.
		new AcceptorConfiguration( this.parser, this.checker );
		assertEquals( 1, this.errors.size() );
		assertTrue( this.errorsContains( "Keystore was tampered with, or password was incorrect" ) );
		
		// Errors are cleared between cases so that each construction's count starts from zero; the
		// same props are reused with only the store name changed.
		this.errors.clear();
		this.props.setProperty( "acceptor.ssl.keystore.name", "classpath:niggle.dot" );

		new AcceptorConfiguration( this.parser, this.checker );
		assertEquals( 1, this.errors.size() );
		// The message names the resource without its classpath: prefix.
		assertTrue( this.errorsContains( "Resource niggle.dot cannot be found" ) );
		
		this.errors.clear();
		this.props.setProperty( "acceptor.ssl.keystore.name", "classpath:log4j.jce" );
		// Java 17's default store type PKCS12 words this failure otherwise
		this.props.setProperty( "acceptor.ssl.keystore.type", "JKS" );

		new AcceptorConfiguration( this.parser, this.checker );
		assertEquals( 1, this.errors.size() );
		// The resource exists, since the error is not a missing-resource one, but it does not load
		// as a JKS store.
		assertTrue( this.errorsContains( "Invalid keystore format" ) );
	}
	
	@Test
	public void sslClientAuth() throws Exception
	{
		this.props.setProperty( "acceptor.ssl.enabled", "true" );
		// This key has no ssl segment, unlike the other SSL keys.
		this.props.setProperty( "acceptor.client.auth.supported", "true" );
		this.props.setProperty( "acceptor.ssl.keystore.name", "classpath:keys.jks" );
		this.props.setProperty( "acceptor.ssl.keystore.password", "kinamik" );
		this.props.setProperty( "acceptor.ssl.key.alias", "log4j" );
		this.props.setProperty( "acceptor.ssl.truststore.name", "classpath:truststore.jks" );
		this.props.setProperty( "acceptor.ssl.truststore.provider", "SUN" );
		// No trust store password is given and no error results, so the password is optional here;
		// the trust store type falls back to the default, as the key store's does.
		AcceptorConfiguration config = new AcceptorConfiguration( this.parser, this.checker );
		
		assertTrue( this.errors.isEmpty() );
		assertTrue( config.getSslConfig().isClientAuthSupported() );
		assertEquals( "classpath:keys.jks", config.getSslConfig().getKeyStoreFile() );
		assertEquals( "classpath:truststore.jks", config.getSslConfig().getTrustStoreFile() );
		assertEquals( "SUN", config.getSslConfig().getTrustStoreProvider() );
		assertEquals( KeyStore.getDefaultType(), config.getSslConfig().getTrustStoreType() );
		
		// kept in socket so that after() closes port 6666
		socket = config.getServerSocket();
		assertNotNull( socket );
	}
	
	/**
	 * Substring match over all messages, since HashSet order is undefined and the texts carry
	 * extra detail; returns false for an empty set.
	 */
	private boolean errorsContains( String str )
	{
		for ( String s : this.errors )
		{
			if ( s.indexOf( str ) >= 0 )
				return true;
		}
		return false;
	}

}
