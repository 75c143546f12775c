/*
 * JacORB client socket factory that produces TLS sockets. The constructor takes the ORB's SSL
 * session listener and creates one SecureRandom. configure then reads the port range, the key
 * store settings (only when a location is set), the trust store and the option settings, and
 * builds a single JSSE socket factory. doCreateSocket takes an unconnected socket from that
 * factory, optionally binds it to a local port from the range, and connects with the timeout.
 * initSocket then applies cipher suites, protocols and a handshake listener before the socket is
 * returned.
 */
package com.gallatix.commons.ssl.jacorb;

import com.gallatix.commons.Constants;
import com.gallatix.commons.passwd.Password;
import com.gallatix.commons.security.callbacks.SimplePasswordCallbackHandler;
import com.gallatix.commons.security.keys.KeyStoreLoader;
import com.gallatix.commons.ssl.X509FixedAliasKeyManager;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.apache.commons.lang.StringUtils;
import org.jacorb.config.Configuration;
import org.jacorb.config.ConfigurationException;
import org.jacorb.orb.ORB;
import org.jacorb.orb.factory.AbstractSocketFactory;
import org.jacorb.orb.listener.SSLHandshakeListener;
import org.jacorb.orb.listener.SSLSessionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This {@code AbstractSocketFactory} subclass
 * creates {@code SSLSocket}s.
 *
 */
public class SSLSocketFactory extends AbstractSocketFactory
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SSLSocketFactory.class);

    private static final String KEY_PORT_RANGE = "jacorb.net.socket_factory.port.range";

    private static final String KEY_MIN_PORT = "jacorb.net.socket_factory.port.min";

    private static final String KEY_MAX_PORT = "jacorb.net.socket_factory.port.max";

    /**
     * Trust store location used when jacorb.security.truststore is absent, so the client always
     * loads some trust store.
     */
    private static final String DEF_TSTORE = "classpath:trustStore.jks";


    // immutable stuff
    private final SSLSessionListener sslListener;

    private final SecureRandom sslRandom;


    // configuration values
    private SocketFactory factory;

    private String trustManagerAlgorithm;

    private String[] protocols;

    private String[] cipherSuites;

    private String keystoreLocation;

    private String keystorePassphrase;

    private String keystoreType;

    private String keystoreProvider;

    private String keyAlias;
    private String keyPass;

    private String keyManagerAlgorithm;

    private int clientSupportedOptions;

    private String truststoreType;

    private String truststoreLocation;

    private String truststoreProvider;

    private String truststorePass;

    private boolean usePortRange;

    private int maxPort;

    private int minPort;

    public SSLSocketFactory(ORB orb)
    {
        // Looked up once here and shared by every handshake listener that initSocket creates.
        this.sslListener = orb.getTransportManager().getSocketFactoryManager().getSSLListener();
        this.sslRandom = new SecureRandom();
    }

    @Override
    public void configure(Configuration configuration) throws ConfigurationException
    {
        // The base class is configured first, before any TLS setting is read or the factory is
        // built.
        super.configure(configuration);

        this.usePortRange = configuration.getAttributeAsBoolean(KEY_PORT_RANGE, false);

        if (usePortRange)
        {
            this.minPort = configuration.getAttributeAsInteger(KEY_MIN_PORT);
            this.maxPort = configuration.getAttributeAsInteger(KEY_MAX_PORT);

            LOGGER.info("Using port range {}-{}", minPort, maxPort);
        }

        this.trustManagerAlgorithm =
                configuration.getAttribute("jacorb.security.jsse.client.trust_manager_algorithm", TrustManagerFactory.getDefaultAlgorithm());

        this.keyManagerAlgorithm =
                configuration.getAttribute("jacorb.security.jsse.client.key_manager_algorithm", KeyManagerFactory.getDefaultAlgorithm());

        this.keystoreLocation = configuration.getAttribute("jacorb.security.keystore", null);

        // Key store settings are read only when a location is given. Otherwise they stay null,
        // which matters only if the client-auth bit below asks for a key store.
        if (keystoreLocation != null)
        {
            this.keystorePassphrase = configuration.getAttribute("jacorb.security.keystore_password");

            this.keystoreType = configuration.getAttribute("jacorb.security.keystore_type", KeyStore.getDefaultType());

            this.keystoreProvider = configuration.getAttribute("jacorb.security.keystore_provider", null);

            this.keyAlias = configuration.getAttribute("jacorb.security.keystore_alias");
            this.keyPass = configuration.getAttribute("jacorb.security.keystore_alias_pass", null);
        }

        this.truststoreType = configuration.getAttribute("jacorb.security.truststore_type", KeyStore.getDefaultType());
        this.truststoreLocation = configuration.getAttribute("jacorb.security.truststore", DEF_TSTORE);
        this.truststoreProvider = configuration.getAttribute("jacorb.security.truststore_provider", null);
        this.truststorePass = configuration.getAttribute("jacorb.security.truststore_password", null);

        // Parsed as hex: the default "20" is 0x20 = 32, and 32 & 64 is 0, so by default no client
        // key managers are built.
        this.clientSupportedOptions = configuration.getAttributeAsInteger("jacorb.security.ssl.client.supported_options", 20, 16);
        // These are the same attribute names the server factory reads, so one setting covers both
        // sides.
        this.cipherSuites = configuration.getAttributeAsStringsArray("jacorb.security.ssl.server.cipher_suites");
        this.protocols = configuration.getAttributeAsStringsArray("jacorb.security.ssl.server.protocols");

        try
        {
            this.factory = createSocketFactory();
        }
        catch (Exception e)
        {
            // Any failure, including a runtime one, is rethrown as ConfigurationException.
            LOGGER.error("Unable to create SSLSocketFactory!", e);
            throw new ConfigurationException("Unable to create SSLSocketFactory!", e);
        }
    }

    @Override
    public boolean isSSL(Socket socket)
    {
        return socket instanceof SSLSocket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        // A timeout of 0 makes Socket.connect wait with no limit.
        return doCreateSocket(host, port, 0);
    }

    @Override
    protected Socket doCreateSocket(String host, int port, int timeout) throws IOException, UnknownHostException
    {
        // The socket is created unconnected so it can be bound to a range port before connecting.
        SSLSocket socket = (SSLSocket) factory.createSocket();

        try
        {
            if (usePortRange)
            {
                bindSockToRange(socket);
            }

            socket.connect(new InetSocketAddress(host, port), timeout);
        }
        catch (IOException e)
        {
            // Closing on failure frees any port bound from the range before the exception is
            // rethrown.
            socket.close();
            throw e;
        }

        // The TLS handshake has not started after connect, so the suites, protocols and listener
        // set here apply to it.
        initSocket(socket);
        return socket;
    }

    private SocketFactory createSocketFactory() throws IOException, GeneralSecurityException
    {
        KeyManagerFactory kmf = null;
        KeyManager[] keyManagers = null;

        // bit 0x40 marks client authentication
        if ((clientSupportedOptions & 64) != 0)
        {
            // Only when the 0x40 bit is set does the client present a certificate; otherwise
            // keyManagers stays null and the context uses the JSSE default. With the bit set, the
            // key store settings must be configured, because keystorePassphrase is turned into a
            // char array.
            SimplePasswordCallbackHandler cbh = new SimplePasswordCallbackHandler();
            cbh.setPassword(keystorePassphrase);

            KeyStoreLoader loader = new KeyStoreLoader(keystoreLocation, keystoreType, keystoreProvider, cbh);

            kmf = KeyManagerFactory.getInstance(keyManagerAlgorithm);
            kmf.init(loader.getKeyStore(), keystorePassphrase.toCharArray());

            List<X509KeyManager> keyManagerList = new ArrayList<>();
            for (KeyManager keyManager : kmf.getKeyManagers())
            {
                if (keyManager instanceof X509KeyManager)
                {
                    keyManagerList.add(new X509FixedAliasKeyManager(loader.getKeyStore(), keyAlias, new Password(keyPass), (X509KeyManager) keyManager));
                }
            }

            LOGGER.info("Using KeyManagers: {}", keyManagerList);

            // Non-X509 key managers are left out of the array.
            keyManagers = keyManagerList.toArray(new X509KeyManager[0]);
        }

        KeyStoreLoader loader;

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(trustManagerAlgorithm);

        // A blank or null trust store password loads the store with no callback handler.
        if (StringUtils.isBlank(truststorePass))
        {
            loader = new KeyStoreLoader(truststoreLocation, truststoreType, truststoreProvider);
        }
        else
        {
            SimplePasswordCallbackHandler cbh = new SimplePasswordCallbackHandler();
            cbh.setPassword(truststorePass);
            loader = new KeyStoreLoader(truststoreLocation, truststoreType, truststoreProvider, cbh);
        }

        tmf.init(loader.getKeyStore());

        TrustManager[] trustManagers = tmf.getTrustManagers();

        LOGGER.info("Using TrustManagers: {}", Arrays.asList(trustManagers));

        SSLContext ctx = SSLContext.getInstance("TLS");
        // The one SecureRandom made in the constructor seeds this context.
        ctx.init(keyManagers, trustManagers, sslRandom);

        return ctx.getSocketFactory();
    }

    private void bindSockToRange(SSLSocket socket) throws BindException
    {
        // Tries each port from minPort to maxPort on the local host address and stops at the first
        // successful bind; for range 6000-6002 with 6000 busy, the socket binds to 6001. If the
        // range is empty or every port fails, a BindException is thrown, which doCreateSocket
        // answers by closing the socket.
        for (int i = minPort; i <= maxPort; i++)
        {
            try
            {
                // bind to specified port
                socket.bind(new InetSocketAddress(Constants.localHost, i));
                LOGGER.info("Bound socket to {}:{}", Constants.localHostFullName, i);
                return;
            }
            catch (IOException e)
            {
                // sock already in use. continue.
            }
        }

        throw new BindException("SSLSocketFactory: no free port between " + minPort + " and " + maxPort);
    }

    private void initSocket(SSLSocket socket)
    {
        if (cipherSuites != null)
        {
            socket.setEnabledCipherSuites(cipherSuites);
        }

        if (protocols != null)
        {
            socket.setEnabledProtocols(protocols);
        }

        // Each socket gets its own listener, which reports completed handshakes to the ORB's
        // session listener and logs through this class's logger.
        socket.addHandshakeCompletedListener(new SSLHandshakeListener(LOGGER, this.sslListener));
    }
}
