/*
 * Tests SSLServerSocketFactory as a JacORB server socket factory. Each test loads
 * server.properties, edits some keys, builds a JacORB Configuration from them with the ORB made in
 * before(), passes it to configure() and then creates server sockets. The checks cover enabled
 * cipher suites and protocols, fixed ports, the backlog and bind-address overloads, picking a port
 * from a configured range when port 0 is asked for, and a BindException once that range is used
 * up. The final test makes a real call between two ORBs in this JVM, both using this package's TLS
 * factories, and after() closes the socket and ORB left by each test.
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
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLServerSocket;

import org.jacorb.config.Configuration;
import org.jacorb.config.JacORBConfiguration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * Unit tests for the {@link com.gallatix.commons.ssl.jacorb.SSLServerSocketFactory} class.
 *
 */
public class SSLServerSocketFactoryTest {
	/**
	 * This is reloaded in before(), so edits made by one test do not carry into the next.
	 */
	private Properties props;
	private ORB orb;
	/**
	 * This holds the last socket a test stored here; after() closes it even when the test failed
	 * before its own close.
	 */
	private ServerSocket sock;

	@BeforeClass
	public static void beforeClass() throws Exception {
		// Makes ORB.init create JacORB's ORB; afterClass removes the property again.
		System.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
	}

	@AfterClass
	public static void afterClass() throws Exception {
		System.getProperties().remove("org.omg.CORBA.ORBClass");
	}

	@After
	public void after() throws Exception {
		// Closing a ServerSocket that the test already closed has no effect, so tests may close
		// sock themselves.
		if (sock != null) {
			sock.close();
		}
		if (orb != null) {
			// Waits for pending work to finish, so the next test starts with a new ORB.
			orb.shutdown(true);
		}
	}

	@Before
	public void before() throws Exception {
		PropertiesLoader loader = PropertiesLoader.getInstance();

		props = loader.load("classpath:server.properties");

		// The ORB gets empty properties; the test settings reach the factory only through the
		// Configuration built from props.
		orb = ORB.init(new String[0], new Properties());
	}

	@Test
	public void checkCtorConfig() throws Exception {
		// Other tests edit props before this call, so the Configuration sees their changes.
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);

		SSLServerSocketFactory factory = new SSLServerSocketFactory();
		assertNotNull(factory);
		factory.configure(config);

		// No port range is configured here, so 6666 is bound as asked.
		sock = factory.createServerSocket(6666);
		assertTrue(factory.isSSL(sock));
		assertEquals(6666, sock.getLocalPort());

		// server.properties is expected to leave out TLS_RSA_WITH_AES_128_CBC_SHA and SSLv2Hello
		// while keeping the AES-256 SHA256 suite and TLSv1.2. checkNoCipherSuites shows that the
		// 128-bit suite returns once the cipher list is removed.
		List<String> list = Arrays.asList(((SSLServerSocket) sock).getEnabledCipherSuites());
		assertFalse(list.contains("TLS_RSA_WITH_AES_128_CBC_SHA"));
		assertTrue(list.contains("TLS_RSA_WITH_AES_256_CBC_SHA256"));
		list = Arrays.asList(((SSLServerSocket) sock).getEnabledProtocols());
		assertFalse(list.contains("SSLv2Hello"));
		assertTrue(list.contains("TLSv1.2"));

		sock.close();
	}

	@Test
	public void checkWithTSPass() throws Exception {
		// Adding an explicit trust store password must not change the suites or protocols that end
		// up enabled.
		props.setProperty("jacorb.security.truststore_password", "changeme");
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);

		SSLServerSocketFactory factory = new SSLServerSocketFactory();
		assertNotNull(factory);
		factory.configure(config);

		sock = factory.createServerSocket(6666);
		assertTrue(factory.isSSL(sock));
		assertEquals(6666, sock.getLocalPort());

		List<String> list = Arrays.asList(((SSLServerSocket) sock).getEnabledCipherSuites());
		assertFalse(list.contains("TLS_RSA_WITH_AES_128_CBC_SHA"));
		assertTrue(list.contains("TLS_RSA_WITH_AES_256_CBC_SHA256"));
		list = Arrays.asList(((SSLServerSocket) sock).getEnabledProtocols());
		assertFalse(list.contains("SSLv2Hello"));
		assertTrue(list.contains("TLSv1.2"));

		sock.close();
	}

	@Test
	public void checkNoProtocols() throws Exception {
		// Without the protocol list the JSSE defaults apply; Java 17 enables no SSLv2Hello.
		props.remove("jacorb.security.ssl.server.protocols");
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);

		SSLServerSocketFactory factory = new SSLServerSocketFactory();
		assertNotNull(factory);
		factory.configure(config);

		sock = factory.createServerSocket(6666);
		assertTrue(factory.isSSL(sock));
		assertEquals(6666, sock.getLocalPort());

		List<String> list = Arrays.asList(((SSLServerSocket) sock).getEnabledCipherSuites());
		assertFalse(list.contains("TLS_RSA_WITH_AES_128_CBC_SHA"));
		assertTrue(list.contains("TLS_RSA_WITH_AES_256_CBC_SHA256"));
		list = Arrays.asList(((SSLServerSocket) sock).getEnabledProtocols());
		assertFalse(list.contains("SSLv2Hello"));
		assertTrue(list.contains("TLSv1.2"));

		sock.close();
	}

	@Test
	public void checkNoCipherSuites() throws Exception {
		// Without the cipher list, TLS_RSA_WITH_AES_128_CBC_SHA is enabled again, so its absence
		// in the other tests comes from this property.
		props.remove("jacorb.security.ssl.server.cipher_suites");
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);

		SSLServerSocketFactory factory = new SSLServerSocketFactory();
		assertNotNull(factory);
		factory.configure(config);

		sock = factory.createServerSocket(6666);
		assertTrue(factory.isSSL(sock));
		assertEquals(6666, sock.getLocalPort());

		List<String> list = Arrays.asList(((SSLServerSocket) sock).getEnabledCipherSuites());
		assertTrue(list.contains("TLS_RSA_WITH_AES_128_CBC_SHA"));
		assertTrue(list.contains("TLS_RSA_WITH_AES_256_CBC_SHA256"));
		list = Arrays.asList(((SSLServerSocket) sock).getEnabledProtocols());
		assertFalse(list.contains("SSLv2Hello"));
		assertTrue(list.contains("TLSv1.2"));

		sock.close();
	}

	@Test
	public void checkWithSupportTrust() throws Exception {
		// This only checks that a socket with this option value is still created and still SSL;
		// suites and protocols are not checked.
		props.setProperty("jacorb.security.ssl.server.supported_options", "40");
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);

		SSLServerSocketFactory factory = new SSLServerSocketFactory();
		assertNotNull(factory);
		factory.configure(config);

		sock = factory.createServerSocket(6666);
		assertTrue(factory.isSSL(sock));
		assertEquals(6666, sock.getLocalPort());

		sock.close();
	}

	@Test
	public void checkWithRequireTrust() throws Exception {
		props.setProperty("jacorb.security.ssl.server.supported_options", "40");
		// The same value is now also required, and the socket must still be created.
		props.setProperty("jacorb.security.ssl.server.required_options", "40");
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);

		SSLServerSocketFactory factory = new SSLServerSocketFactory();
		assertNotNull(factory);
		factory.configure(config);

		sock = factory.createServerSocket(6666);
		assertTrue(factory.isSSL(sock));
		assertEquals(6666, sock.getLocalPort());

		sock.close();
	}

	@Test
	public void checkWithBacklog() throws Exception {
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);

		SSLServerSocketFactory factory = new SSLServerSocketFactory();
		assertNotNull(factory);
		factory.configure(config);

		// Backlog 200 is passed through, and only isSSL is checked, not the port.
		sock = factory.createServerSocket(6666, 200);
		assertTrue(factory.isSSL(sock));

		sock.close();
	}

	@Test
	public void checkWithAddress() throws Exception {
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);

		SSLServerSocketFactory factory = new SSLServerSocketFactory();
		assertNotNull(factory);
		factory.configure(config);

		// This is the address overload, which binds to Constants.localHost.
		sock = factory.createServerSocket(6666, 200, Constants.localHost);
		assertTrue(factory.isSSL(sock));
		assertEquals(6666, sock.getLocalPort());

		sock.close();
	}

	@Test
	public void checkWithRange() throws Exception {
		// With the range on and bounds 5000 to 5500, each request for port 0 below is served from
		// that range, while requests for 6666 are bound as given.
		props.setProperty("jacorb.net.server_socket_factory.port.range", "true");
		props.setProperty("jacorb.net.server_socket_factory.port.min", "5000");
		props.setProperty("jacorb.net.server_socket_factory.port.max", "5500");
		props.setProperty("OASSLPort", "6666");
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);

		SSLServerSocketFactory factory = new SSLServerSocketFactory();
		assertNotNull(factory);
		factory.configure(config);

		sock = factory.createServerSocket(0);
		assertTrue(5000 <= sock.getLocalPort());
		assertTrue(5500 >= sock.getLocalPort());

		sock.close();

		// An explicit port bypasses the range: 6666 lies outside 5000 to 5500 and is still bound.
		sock = factory.createServerSocket(6666);
		assertEquals(6666, sock.getLocalPort());

		sock.close();

		// The backlog overload follows the same rule for port 0.
		sock = factory.createServerSocket(0, 20);
		assertTrue(5000 <= sock.getLocalPort());
		assertTrue(5500 >= sock.getLocalPort());

		sock.close();

		sock = factory.createServerSocket(6666, 20);
		assertEquals(6666, sock.getLocalPort());

		sock.close();

		// So does the address overload, on both port 0 and 6666.
		sock = factory.createServerSocket(0, 20, Constants.localHost);
		assertTrue(5000 <= sock.getLocalPort());
		assertTrue(5500 >= sock.getLocalPort());

		sock.close();

		sock = factory.createServerSocket(6666, 20, Constants.localHost);
		assertEquals(6666, sock.getLocalPort());

		sock.close();
	}

	@Test
	public void checkRangeNoneLeft() throws Exception {
		props.setProperty("jacorb.net.server_socket_factory.port.range", "true");
		// The range 6000 to 6005 holds six ports, small enough to exhaust in a loop.
		props.setProperty("jacorb.net.server_socket_factory.port.min", "6000");
		props.setProperty("jacorb.net.server_socket_factory.port.max", "6005");
		props.setProperty("OASSLPort", "6666");
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);

		SSLServerSocketFactory factory = new SSLServerSocketFactory();
		assertNotNull(factory);
		factory.configure(config);

		// This local shadows the field sock, so after() does not see sockets made here; the
		// finally block below closes them instead.
		ServerSocket sock = null;
		List<ServerSocket> socks = new LinkedList<>();

		boolean full = false;

		// Takes ports from the range until createServerSocket(0) throws a BindException. At most
		// six sockets fit, and fewer if other processes already hold some of these ports; each one
		// stays open in socks so that its port stays taken.
		do {
			try {
				sock = factory.createServerSocket(0);
				socks.add(sock);
			} catch (BindException e) {
				full = true;
			}
		} while (!full);

		// With the range full, every overload must fail with the same message naming both bounds,
		// 6000 and 6005.
		try {
			try {
				sock = factory.createServerSocket(0);
				fail();
			} catch (BindException e) {
				assertEquals("SSLServerSocketFactory: no free port between 6000 and 6005", e.getMessage());
			}

			try {
				sock = factory.createServerSocket(0, 20);
				fail();
			} catch (BindException e) {
				assertEquals("SSLServerSocketFactory: no free port between 6000 and 6005", e.getMessage());
			}

			try {
				sock = factory.createServerSocket(0, 20, Constants.localHost);
				fail();
			} catch (BindException e) {
				assertEquals("SSLServerSocketFactory: no free port between 6000 and 6005", e.getMessage());
			}
		} finally {
			// This frees the range even when an assertion fails, so later tests can bind in these
			// ports again.
			for (ServerSocket ss : socks) {
				ss.close();
			}
		}
	}

	@Test
	public void checkMultipleWithRange() throws Exception {
		props.setProperty("jacorb.net.server_socket_factory.port.range", "true");
		props.setProperty("jacorb.net.server_socket_factory.port.min", "5000");
		props.setProperty("jacorb.net.server_socket_factory.port.max", "5500");
		props.setProperty("OASSLPort", "6666");
		Configuration config = JacORBConfiguration.getConfiguration(props, orb, false);

		SSLServerSocketFactory factory = new SSLServerSocketFactory();
		assertNotNull(factory);
		factory.configure(config);

		// sock1 stays open, so the next port 0 request has to land on a different port in the
		// range.
		ServerSocket sock1 = factory.createServerSocket(0);
		assertTrue(5000 <= sock1.getLocalPort());
		assertTrue(5500 >= sock1.getLocalPort());

		ServerSocket sock2 = factory.createServerSocket(0);
		assertTrue(5000 <= sock2.getLocalPort());
		assertTrue(5500 >= sock2.getLocalPort());
		assertNotEquals(sock1.getLocalPort(), sock2.getLocalPort());

		// With two ports held, the third socket must differ from both and still fall within 5000
		// to 5500.
		ServerSocket sock3 = factory.createServerSocket(0);
		assertTrue(5000 <= sock3.getLocalPort());
		assertTrue(5500 >= sock3.getLocalPort());
		assertNotEquals(sock1.getLocalPort(), sock3.getLocalPort());
		assertNotEquals(sock2.getLocalPort(), sock3.getLocalPort());

		sock1.close();
		sock2.close();
		sock3.close();
	}

	@Test
	public void checkCallOverTls() throws Exception {
		// Both ORBs require TLS, so the call goes through the two factories.
		Properties server = PropertiesLoader.getInstance().load("classpath:server.properties");
		// Both the server and client required options are set to 20 so the call below exercises
		// the two TLS factories.
		server.setProperty("jacorb.security.ssl.server.required_options", "20");
		Properties client = PropertiesLoader.getInstance().load("classpath:client.properties");
		client.setProperty("jacorb.security.ssl.client.required_options", "20");
		for (Properties p : Arrays.asList(server, client)) {
			p.setProperty("jacorb.security.support_ssl", "true");
			p.setProperty("jacorb.ssl.socket_factory", SSLSocketFactory.class.getName());
			p.setProperty("jacorb.ssl.server_socket_factory", SSLServerSocketFactory.class.getName());
			p.setProperty("OAIAddr", "127.0.0.1");
			// both ORBs share this JVM: no in-process short cut
			p.setProperty("jacorb.iiop.enable_loopback", "off");
		}
		// Each ORB gets its own properties; the orb built in before() plays no part in this call.
		ORB serverOrb = ORB.init(new String[0], server);
		ORB clientOrb = ORB.init(new String[0], client);
		try {
			// Activating the root POA manager lets the servant take requests; the IOR string then
			// carries the reference to the client ORB.
			POA poa = POAHelper.narrow(serverOrb.resolve_initial_references("RootPOA"));
			poa.the_POAManager().activate();
			String ior = serverOrb.object_to_string(poa.servant_to_reference(new Echo()));

			ObjectImpl echo = (ObjectImpl) clientOrb.string_to_object(ior);
			// The true argument asks for a reply; _invoke sends the request and returns the reply
			// stream holding the string that Echo wrote back.
			OutputStream out = echo._request("echo", true);
			out.write_string("Hallo World");
			assertEquals("Hallo World", echo._invoke(out).read_string());
		} finally {
			// The client is shut down before the server, and both wait for completion, even when
			// the call or assert fails.
			clientOrb.shutdown(true);
			serverOrb.shutdown(true);
		}
	}

	/**
	 * Sends back the string it is given.
	 */
	private static class Echo extends Servant implements InvokeHandler {
		@Override
		public String[] _all_interfaces(POA poa, byte[] objectId) {
			// This is the single repository id reported for the servant; the client calls through
			// ObjectImpl without narrowing.
			return new String[] { "IDL:Echo:1.0" };
		}

		@Override
		public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {
			// Every operation name gets the same answer: the method argument is ignored, and the
			// one string read from the request is written into the reply.
			OutputStream out = handler.createReply();
			out.write_string(in.read_string());
			return out;
		}
	}
}
