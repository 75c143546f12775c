/*
 * Tests the JacORB client SSLSocketFactory against a local SSL server socket on port 6666, which
 * SSLServerSocketFactory builds from server.properties. Each test first calls startServer, which
 * creates the ORB that the client configuration needs. It then edits the client properties, builds
 * a Configuration, configures the factory, starts the ServerThread and opens sockets. The tests
 * check that the sockets are SSL and inspect their enabled cipher suites, protocols or local
 * ports. after() stops the server thread and the ORB so the next test can bind port 6666 again.
 */
package com.gallatix.commons.ssl.jacorb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallatix.commons.Constants;
import com.gallatix.commons.properties.PropertiesLoader;

import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

import org.jacorb.config.Configuration;
import org.jacorb.config.JacORBConfiguration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;

public class SSLSocketFactoryTest {
	/**
	 * Created anew in startServer and shared by the server and client configurations; the client
	 * factory constructor receives it cast to the JacORB ORB class.
	 */
	private ORB		orb;
	/**
	 * Accept loop over the server socket; startServer creates it, but each test starts it only
	 * after configuring the client factory.
	 */
	private ServerThread	sThread;
	/**
	 * Client settings from client.properties; tests set or remove keys on this object before
	 * building their Configuration.
	 */
	private Properties	props;
	
	@BeforeClass
	public static void beforeClass() throws Exception {
		// Makes ORB.init return the JacORB ORB, which the casts to org.jacorb.orb.ORB in every
		// test rely on.
		System.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
	}
	
	@AfterClass
	public static void afterClass() throws Exception {
		// Removes the setting so later test classes in the same JVM get the default ORB choice.
		System.getProperties().remove("org.omg.CORBA.ORBClass");
	}
	
	@After
	public void after() throws Exception {
		// Null when a test failed before startServer finished; the thread is stopped first so the
		// server socket on port 6666 is closed before the ORB shuts down.
		if (sThread != null) {
			sThread.shutdown();
		}
		if (orb != null) { 
			orb.shutdown(true);
		}
	}
	
	@Before
	public void before() throws Exception {
		props = PropertiesLoader.getInstance().load("classpath:client.properties");
	}
	
	@Test
	public void checkCtorConfig() throws Exception {
		this.startServer(false);
		// Must follow startServer, which creates the ORB passed here; with client.properties
		// unchanged the socket must enable the AES 256 SHA256 suite but not AES 128 SHA, and
		// TLSv1.2 but not SSLv2Hello.
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);
		SSLSocketFactory factory = new SSLSocketFactory((org.jacorb.orb.ORB)orb);
		assertNotNull(factory);
		factory.configure(config);
		sThread.start();
		Socket sock = factory.createSocket(Constants.localHostFullName, 6666);
		assertTrue(factory.isSSL(sock));
		List<String> list = Arrays.asList(((SSLSocket)sock).getEnabledCipherSuites());
		assertFalse(list.contains("TLS_RSA_WITH_AES_128_CBC_SHA"));
		assertTrue(list.contains("TLS_RSA_WITH_AES_256_CBC_SHA256"));
		list = Arrays.asList(((SSLSocket)sock).getEnabledProtocols());
		assertFalse(list.contains("SSLv2Hello"));
		assertTrue(list.contains("TLSv1.2"));
		sock.close();
	}	

	@Test
	public void checkTSWithPass() throws Exception {
		this.startServer(false);
		// Same checks as checkCtorConfig, run with a truststore password present in the client
		// configuration.
		props.setProperty("jacorb.security.truststore_password", "changeme");
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);
		SSLSocketFactory factory = new SSLSocketFactory((org.jacorb.orb.ORB)orb);
		assertNotNull(factory);
		factory.configure(config);
		sThread.start();
		Socket sock = factory.createSocket(Constants.localHostFullName, 6666);
		assertTrue(factory.isSSL(sock));
		List<String> list = Arrays.asList(((SSLSocket)sock).getEnabledCipherSuites());
		assertFalse(list.contains("TLS_RSA_WITH_AES_128_CBC_SHA"));
		assertTrue(list.contains("TLS_RSA_WITH_AES_256_CBC_SHA256"));
		list = Arrays.asList(((SSLSocket)sock).getEnabledProtocols());
		assertFalse(list.contains("SSLv2Hello"));
		assertTrue(list.contains("TLSv1.2"));
		sock.close();
	}
		
	@Test
	public void checkNoProtocols() throws Exception {
		this.startServer(false);
		// The client factory's protocols follow this key. Without it the Java 17 defaults apply:
		// TLSv1.2 is enabled and TLSv1 is not.
		props.remove("jacorb.security.ssl.server.protocols");
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);
		SSLSocketFactory factory = new SSLSocketFactory((org.jacorb.orb.ORB)orb);
		assertNotNull(factory);
		factory.configure(config);
		sThread.start();
		Socket sock = factory.createSocket(Constants.localHostFullName, 6666);
		assertTrue(factory.isSSL(sock));
		List<String> list = Arrays.asList(((SSLSocket)sock).getEnabledCipherSuites());
		assertFalse(list.contains("TLS_RSA_WITH_AES_128_CBC_SHA"));
		assertTrue(list.contains("TLS_RSA_WITH_AES_256_CBC_SHA256"));
		list = Arrays.asList(((SSLSocket)sock).getEnabledProtocols());
		assertFalse(list.contains("TLSv1"));
		assertTrue(list.contains("TLSv1.2"));
		sock.close();
	}

	@Test
	public void checkNoCiphers() throws Exception {
		this.startServer(false);
		// With the cipher suite key gone, the assertions expect both AES suites and TLSv1
		// alongside TLSv1.2.
		props.remove("jacorb.security.ssl.server.cipher_suites");
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);
		SSLSocketFactory factory = new SSLSocketFactory((org.jacorb.orb.ORB)orb);
		assertNotNull(factory);
		factory.configure(config);
		sThread.start();
		Socket sock = factory.createSocket(Constants.localHostFullName, 6666);
		assertTrue(factory.isSSL(sock));
		List<String> list = Arrays.asList(((SSLSocket)sock).getEnabledCipherSuites());
		assertTrue(list.contains("TLS_RSA_WITH_AES_128_CBC_SHA"));
		assertTrue(list.contains("TLS_RSA_WITH_AES_256_CBC_SHA"));
		list = Arrays.asList(((SSLSocket)sock).getEnabledProtocols());
		assertTrue(list.contains("TLSv1"));
		assertTrue(list.contains("TLSv1.2"));
		sock.close();
	}

	@Test
	public void checkWithTrust() throws Exception {
		this.startServer(true);
		// The server was started with required_options 40; the client gets the same value as
		// supported options plus a keystore, password and alias, and must still get an SSL socket.
		props.setProperty("jacorb.security.ssl.client.supported_options", "40");
		props.setProperty("jacorb.security.keystore", "classpath:test.jks");
		props.setProperty("jacorb.security.keystore_password", "kinamik");
		props.setProperty("jacorb.security.keystore_alias", "client");
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);
		SSLSocketFactory factory = new SSLSocketFactory((org.jacorb.orb.ORB)orb);
		assertNotNull(factory);
		factory.configure(config);
		sThread.start();
		Socket sock = factory.createSocket(Constants.localHostFullName, 6666);
		assertTrue(factory.isSSL(sock));
		sock.close();
	}
	
	@Test
	public void checkWithRange() throws Exception {
		this.startServer(false);
		// Turns on port-range binding, so the socket's local port must fall inside 5000 to 5500
		// inclusive.
		props.setProperty("jacorb.net.socket_factory.port.range", "true");
		props.setProperty("jacorb.net.socket_factory.port.min", "5000");
		props.setProperty("jacorb.net.socket_factory.port.max", "5500");
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);
		SSLSocketFactory factory = new SSLSocketFactory((org.jacorb.orb.ORB)orb);
		assertNotNull(factory);
		factory.configure(config);
		sThread.start();
		Socket sock = factory.createSocket(Constants.localHostFullName, 6666);
		assertTrue(factory.isSSL(sock));
		assertTrue(5000 <= sock.getLocalPort());
		assertTrue(5500 >= sock.getLocalPort());
		sock.close();
	}

	@Test
	public void checkWithRangeNoneLeft() throws Exception {
		this.startServer(false);
		props.setProperty("jacorb.net.socket_factory.port.range", "true");
		// Range of six ports, 5006 to 5011 inclusive; ports already held elsewhere shrink it, so
		// the loop below does not assume a count.
		props.setProperty("jacorb.net.socket_factory.port.min", "5006");
		props.setProperty("jacorb.net.socket_factory.port.max", "5011");
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);
		SSLSocketFactory factory = new SSLSocketFactory((org.jacorb.orb.ORB)orb);
		assertNotNull(factory);
		factory.configure(config);
		sThread.start();
		List<Socket> socks = new LinkedList<Socket>();
		boolean full = false;
		// Opens and keeps sockets until the first BindException, meaning no port in the range is
		// free; none is closed, so the next call must fail too.
		do {
			try {
				Socket sock = factory.createSocket(Constants.localHostFullName, 6666);
				socks.add(sock);
			} catch (BindException e) {
				full = true;
			}
		} while (full == false);
		try {
			// all socket should be used, at this point createSocket should throw a BindException
			factory.createSocket(Constants.localHostFullName, 6666);
			fail();
		} catch (BindException e) {
			// The message carries the range bounds taken from the min and max properties.
			assertEquals("SSLSocketFactory: no free port between 5006 and 5011", e.getMessage());
		} finally {
			// Closed in finally so the range ports are released even when an assertion fails.
			for (Socket sock : socks) {
				sock.close();
			}
		}
	}

	@Test
	public void checkMultipleWithRange() throws Exception {
		this.startServer(false);
		props.setProperty("jacorb.net.socket_factory.port.range", "true");
		props.setProperty("jacorb.net.socket_factory.port.min", "5000");
		props.setProperty("jacorb.net.socket_factory.port.max", "5500");
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);
		SSLSocketFactory factory = new SSLSocketFactory((org.jacorb.orb.ORB)orb);
		assertNotNull(factory);
		factory.configure(config);
		sThread.start();
		// All three sockets stay open together, so each must bind a different port inside 5000 to
		// 5500.
		Socket sock1 = factory.createSocket(Constants.localHostFullName, 6666);
		assertTrue(factory.isSSL(sock1));
		assertTrue(5000 <= sock1.getLocalPort());
		assertTrue(5500 >= sock1.getLocalPort());
		Socket sock2 = factory.createSocket(Constants.localHostFullName, 6666);
		assertTrue(factory.isSSL(sock2));
		assertTrue(5000 <= sock2.getLocalPort());
		assertTrue(5500 >= sock2.getLocalPort());
		assertNotEquals(sock1.getLocalPort(), sock2.getLocalPort());
		Socket sock3 = factory.createSocket(Constants.localHostFullName, 6666);
		assertTrue(factory.isSSL(sock3));
		assertTrue(5000 <= sock3.getLocalPort());
		assertTrue(5500 >= sock3.getLocalPort());
		assertNotEquals(sock1.getLocalPort(), sock3.getLocalPort());
		assertNotEquals(sock2.getLocalPort(), sock3.getLocalPort());
		sock1.close();
		sock2.close();
		sock3.close();
	}
		
	private void startServer(boolean requireTrust) throws Exception {
		Properties propsServer = PropertiesLoader.getInstance().load("classpath:server.properties");
		// Only the trust case adds required_options 40; otherwise server.properties is used
		// unchanged.
		if (requireTrust) {
			propsServer.setProperty("jacorb.security.ssl.server.required_options", "40");
		}
		// Empty arguments and properties; the ORB class comes from the system property set in
		// beforeClass.
		orb = ORB.init(new String[0], new Properties());
		Configuration serverConf = JacORBConfiguration.getConfiguration(propsServer, orb, false);
		SSLServerSocketFactory factory = new SSLServerSocketFactory();
		factory.configure(serverConf);
		// Binds port 6666 at once, so a later test can bind it only after after() has shut the
		// thread down and closed this socket.
		ServerSocket serverSock = factory.createServerSocket(6666);
		sThread = new ServerThread(serverSock);
	}
}
