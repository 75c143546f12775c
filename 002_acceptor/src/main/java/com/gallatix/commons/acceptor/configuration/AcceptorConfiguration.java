/*
 * Turns acceptor properties into a listening socket. At construction it reads port, address and
 * queue size from the PropertiesParser, builds an SSLConfig under the acceptor. prefix, and, when
 * SSL is enabled and no parse error occurred, prepares an SSL server socket factory from the key
 * store and optional trust store. getServerSocket later uses that state to open either a plain
 * socket or an SSL socket with client-auth, cipher and protocol settings applied. The same object
 * is a standard MBean that publishes the port, address and queue size with descriptions.
 */
package com.gallatix.commons.acceptor.configuration;

import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.BoundsFactory;
import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.security.callbacks.SimplePasswordCallbackHandler;
import com.gallatix.commons.security.keys.KeyStoreLoader;
import com.gallatix.commons.ssl.X509FixedAliasKeyManager;
import com.gallatix.commons.ssl.configuration.SSLConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.StandardMBean;
import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains configuration parameters for the TCP and SSL socket acceptor. The properties 
 * are read through a {@link PropertiesParser}:
 * <ul>
 * <li>acceptor.port -> acceptor port</li>
 * <li>acceptor.address -> acceptor address</li>
 * <li>acceptor.queue.size -> queue.size (number of slots)</li>
 * <li>acceptor* -> ssl* (see {@link SSLConfig})</li>
 * </ul> 
 * 
 */
public class AcceptorConfiguration extends StandardMBean implements IMbAcceptorConfig {
	public static final String QUEUE_SIZE_KEY = "acceptor.queue.size";
	public static final String SERVER_ADDRESS_KEY = "acceptor.address";
	public static final String SERVER_PORT_KEY = "acceptor.port";
	public static final String ACCEPTOR_PREFIX = "acceptor.";
	/**
	 * Default passed to parseInteger for acceptor.queue.size, alongside bounds built from 10 and
	 * 200000.
	 */
	private static final int DEFAULT_Q_SIZE = 128000;
	private static final Logger LOGGER = LoggerFactory
			.getLogger(AcceptorConfiguration.class);
	private InetAddress address;
	private int port;
	private int sizeOfPreprocessingQueue;
	private SSLServerSocketFactory sslServerSocketFactory;
	private SSLConfig sslConfig;

	public AcceptorConfiguration(final PropertiesParser parser, PasswordChecker passwordChecker) {
		// The false flag registers this as a standard MBean rather than an MXBean, exposing the
		// IMbAcceptorConfig getters as the attributes ServerPort, ServerAddress and
		// PreprocessingQueueSize.
		super(IMbAcceptorConfig.class, false);
		checkProperties(parser, passwordChecker);
	}



	/**
	 * @see com.gallatix.commons.acceptor.configuration.IMbAcceptorConfig#getServerPort()
	 */
	@Override
	public int getServerPort() {
		return this.port;
	}

	/**
	 * @see com.gallatix.commons.acceptor.configuration.IMbAcceptorConfig#getServerAddress()
	 */
	@Override
	public InetAddress getServerAddress() {
		return this.address;
	}

	/**
	 * @see com.gallatix.commons.acceptor.configuration.IMbAcceptorConfig#getPreprocessingQueueSize()
	 */
	@Override
	public int getPreprocessingQueueSize() {
		return this.sizeOfPreprocessingQueue;
	}

	@Override
	protected String getDescription(final MBeanInfo info) {
		return "Configuration for TCP and TLS socket acceptors";
	}

	@Override
	protected String getDescription(final MBeanAttributeInfo info) {
		// Attribute names are the getter names without the get prefix; any other attribute falls
		// back to the default description.
		if (info.getName().equals("ServerPort")) {
			return "The port the server will listen on.";
		}
		if (info.getName().equals("ServerAddress")) {
			return "The address the server will listen on";
		}
		if (info.getName().equals("PreprocessingQueueSize")) {
			return "The size of the queue between the socket and the processor";
		}
		return super.getDescription(info);
	}

	/**
	 * SSL configuration for this {@link AcceptorConfiguration}.
	 * 
	 * @return
	 */
	public SSLConfig getSslConfig() {
		return this.sslConfig;
	}

	
	/**
	 * Create and configure a new server socket
	 * @return a {@link ServerSocket}
	 * @throws IOException
	 */
	public ServerSocket getServerSocket() throws IOException {
		// Each call creates and binds a new listening socket with a backlog of 10 on the
		// configured address and port; the SSL branch needs sslServerSocketFactory, which
		// checkProperties builds only when SSL is enabled and parsing had no errors.
		ServerSocket socket = null;
		if (this.sslConfig.isSslEnabled()) {
			socket = this.sslServerSocketFactory.createServerSocket(getServerPort(),
					10, getServerAddress());
			// setWantClientAuth would undo a required client authentication
			if (sslConfig.isClientAuthRequired()) {
				((SSLServerSocket) socket).setNeedClientAuth(true);
			} else {
				((SSLServerSocket) socket).setWantClientAuth(sslConfig
						.isClientAuthSupported());
			}

			// An empty cipher or protocol list leaves the provider's defaults enabled; the log
			// shows what the socket actually ended up accepting.
			if (this.sslConfig.getCiphers().length > 0) {
				((SSLServerSocket) socket).setEnabledCipherSuites(sslConfig.getCiphers());
				LOGGER.info("Restricted cipher suites to {}", Arrays
						.asList(((SSLServerSocket) socket).getEnabledCipherSuites()));
			}

			if (sslConfig.getProtocols().length > 0) {
				((SSLServerSocket) socket).setEnabledProtocols(sslConfig
						.getProtocols());
				LOGGER.info("Restricted protocols to {}", Arrays
						.asList(((SSLServerSocket) socket).getEnabledProtocols()));
			}

		} else {
			socket = ServerSocketFactory.getDefault().createServerSocket(
					getServerPort(), 10, getServerAddress());
		}
		return socket;
	}

	/**
	 * Builds the SSL server socket factory: the key store is opened with its password through a
	 * callback, each X509 key manager is wrapped so it serves the configured key alias, and any
	 * non-X509 manager is dropped.
	 */
	private void initSslServerSocketFactory() throws GeneralSecurityException, IOException {
		KeyStoreLoader loader = null;
		SimplePasswordCallbackHandler callback = new SimplePasswordCallbackHandler();
		callback.setPassword(sslConfig.getKeyStorePass().getPasswd());
		loader = new KeyStoreLoader(sslConfig.getKeyStoreFile(), sslConfig
				.getKeyStoreType(), sslConfig.getKeyStoreProvider(), callback);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(sslConfig
				.getKeyManagerAlgoritm());
		KeyStore keyStore = loader.getKeyStore();
		kmf.init(keyStore, sslConfig.getKeyPass().getPasswd().toCharArray());
		List<X509KeyManager> keyManagerList = new ArrayList<X509KeyManager>();
		for (KeyManager keyManager : kmf.getKeyManagers()) {
			if (keyManager instanceof X509KeyManager) {
				keyManagerList.add(new X509FixedAliasKeyManager(keyStore, sslConfig
						.getKeyAlias(), sslConfig.getKeyPass(),
						(X509KeyManager) keyManager));
			}
		}

		KeyManager[] keyManagers = keyManagerList.toArray(new KeyManager[0]);
		TrustManagerFactory tmf = null;
		// The trust store is optional; when its file is blank trustManagers stays null, and
		// SSLContext.init then falls back to the default trust managers.
		if (!StringUtils.isBlank(sslConfig.getTrustStoreFile())) {
			tmf = TrustManagerFactory.getInstance(sslConfig.getTrustManagerAlgoritm());
			// A trust store without a password is loaded with no callback at all.
			if (null == sslConfig.getTrustStorePass().getPasswd()) {
				loader = new KeyStoreLoader(sslConfig.getTrustStoreFile(), sslConfig
						.getTrustStoreType(), sslConfig.getTrustStoreProvider(),
						null);
			} else {
				callback.setPassword(sslConfig.getTrustStorePass().getPasswd());
				loader = new KeyStoreLoader(sslConfig.getTrustStoreFile(), sslConfig
						.getTrustStoreType(), sslConfig.getTrustStoreProvider(),
						callback);
			}
			tmf.init(loader.getKeyStore());
		}

		TrustManager[] trustManagers = null;
		if (tmf != null)
			trustManagers = tmf.getTrustManagers();
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(keyManagers, trustManagers, new SecureRandom());
		this.sslServerSocketFactory = ctx.getServerSocketFactory();
	}

	/**
	 * Parses port, address and queue size first; key material is loaded only if those and the SSL
	 * settings produced no parser errors, so a bad value elsewhere skips SSL setup entirely.
	 */
	private void checkProperties(final PropertiesParser parser, final PasswordChecker passwordChecker) {
		this.port = parser.parsePort(SERVER_PORT_KEY);
		this.address = parser.parseInetAddress(SERVER_ADDRESS_KEY);
		this.sizeOfPreprocessingQueue = parser.parseInteger(QUEUE_SIZE_KEY, BoundsFactory
				.getIntBoundsGtLt(10, 200000), DEFAULT_Q_SIZE);

		this.sslConfig = new SSLConfig(parser, passwordChecker, true, ACCEPTOR_PREFIX);
		if (sslConfig.isSslEnabled() && parser.getParserErrors().isEmpty()) {
			try {
				initSslServerSocketFactory();
			} catch (GeneralSecurityException | IOException e) {
				LOGGER.error("Failed to initialize SslServerSocketFactory", e);
				// Failures are recorded as parser errors instead of thrown, so the caller must
				// check the parser's error list before using this configuration.
				parser.getParserErrors().add(e.getLocalizedMessage());
			}
		}
	}
}
