/*
 * Starts a TLS socket acceptor from properties on the loopback address, with client certificates
 * required, and connects to it twice. A client holding the test key writes one object, which must
 * reach the queue; a client without key managers must fail the handshake. The acceptor is stopped
 * after each test, even a failed one.
 */
package com.gallatix.commons.acceptor;

import com.gallatix.commons.acceptor.configuration.AcceptorConfiguration;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.security.callbacks.SimplePasswordCallbackHandler;
import com.gallatix.commons.security.keys.KeyStoreLoader;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Objects written over TLS reach the queue of an SSL acceptor that requires a client certificate,
 * and a client without a certificate is turned away.
 */
public class SslAcceptorTest
{
	private static final int PORT = 22666;
	private SocketAcceptor<String> acceptor;

	@After
	public void after() throws Exception
	{
		// Null when the test failed before the acceptor was built, so there is nothing to stop.
		if ( acceptor != null )
			acceptor.stopListener();
	}

	@Test
	public void checkRoundTripClientAuthRequired() throws Exception
	{
		Properties props = new Properties();
		props.setProperty( "acceptor.address", "127.0.0.1" );
		props.setProperty( "acceptor.port", String.valueOf( PORT ) );
		props.setProperty( "acceptor.ssl.enabled", "true" );
		props.setProperty( "acceptor.client.auth.required", "true" );
		props.setProperty( "acceptor.ssl.keystore.name", "classpath:keys.jks" );
		props.setProperty( "acceptor.ssl.keystore.password", "kinamik" );
		props.setProperty( "acceptor.ssl.key.alias", "log4j" );
		props.setProperty( "acceptor.ssl.truststore.name", "classpath:truststore.jks" );
		// The parser and the password checker add each configuration problem to this set, which
		// must stay empty before the acceptor is built.
		Set<String> errors = new HashSet<String>();
		AcceptorConfiguration config = new AcceptorConfiguration( new PropertiesParser( props, errors ),
				new PasswordChecker( props, errors ) );
		assertTrue( errors.isEmpty() );
		LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
		acceptor = new AcceptorFactory<String>().getSocketAcceptor( config, queue );
		acceptor.start();

		SimplePasswordCallbackHandler handler = new SimplePasswordCallbackHandler();
		handler.setPassword( "kinamik" );
		// This one store is both the client's key material and, through the trust manager factory,
		// its trust store.
		KeyStore keys = new KeyStoreLoader( "classpath:keys.jks", handler ).getKeyStore();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
		kmf.init( keys, "kinamik".toCharArray() );
		TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
		tmf.init( keys );

		SSLContext withCert = SSLContext.getInstance( "TLS" );
		withCert.init( kmf.getKeyManagers(), tmf.getTrustManagers(), null );
		try ( SSLSocket sock = (SSLSocket) withCert.getSocketFactory().createSocket( "127.0.0.1", PORT ) )
		{
			ObjectOutputStream oos = new ObjectOutputStream( sock.getOutputStream() );
			oos.writeObject( "Hallo World" );
			oos.flush();
			// poll waits up to ten seconds for the acceptor to queue the object and returns null
			// on timeout, which fails the equality.
			assertEquals( "Hallo World", queue.poll( 10, TimeUnit.SECONDS ) );
		}

		SSLContext noCert = SSLContext.getInstance( "TLS" );
		// Unlike the first context, this one gets no key managers, so it holds none of the test
		// key.
		noCert.init( null, tmf.getTrustManagers(), null );
		try ( SSLSocket sock = (SSLSocket) noCert.getSocketFactory().createSocket( "127.0.0.1", PORT ) )
		{
			// With nothing written, the handshake is started explicitly; the server's demand for a
			// certificate must make it throw.
			sock.startHandshake();
			fail( "a client without a certificate was accepted" );
		}
		catch ( IOException e )
		{
			// turned away during the handshake: an alert, or the server closing the connection
		}
	}
}
