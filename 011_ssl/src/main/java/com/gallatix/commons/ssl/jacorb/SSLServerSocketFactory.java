/*
 * JacORB server socket factory that hands out TLS server sockets. configure must run first: it
 * reads the client-authentication bits, an optional port range, and the key and trust store
 * settings, then builds one SSLContext-backed factory and stores the cipher and protocol lists.
 * Each createServerSocket overload either binds the requested port or, when a port range is on,
 * may pick a free port from the range. Every overload then applies the client-auth, cipher and
 * protocol settings through configureSocket. All mutable fields are written in configure and only
 * read afterwards.
 */
package com.gallatix.commons.ssl.jacorb;

import com.gallatix.commons.passwd.Password;
import com.gallatix.commons.security.callbacks.SimplePasswordCallbackHandler;
import com.gallatix.commons.security.keys.KeyStoreLoader;
import com.gallatix.commons.ssl.X509FixedAliasKeyManager;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.apache.commons.lang.StringUtils;
import org.jacorb.config.Configurable;
import org.jacorb.config.Configuration;
import org.jacorb.config.ConfigurationException;
import org.jacorb.orb.factory.ServerSocketFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link ServerSocketFactory} which creates {@link SSLServerSocket}s. The properties which apply to the underlying {@link SSLServerSocket}s are with the
 * {@code jacorb.security.ssl.server.} prefix. The trust store used should be specified with the {@code jacorb.security.truststore} property. Only
 * {@code X509KeyManager}s are used, wrapped so that a specific key alias is selected. The {@code jacorb.security.keystore_alias} and (optional)
 * {@code jacorb.security.keystore_alias_pass} properties can be used to specify the entity to use.
 */
public class SSLServerSocketFactory implements ServerSocketFactory, Configurable
{
    private static final String CREATED_SOCK_ON_PORT = "Created TLS Server Socket on port {}";

    /**
     * When true, a requested port other than the KEY_DEF_PORT value is replaced by the first free
     * port between the min and max values.
     */
    public static final String KEY_PORT_RANGE = "jacorb.net.server_socket_factory.port.range";

    public static final String KEY_MIN_PORT = "jacorb.net.server_socket_factory.port.min";

    public static final String KEY_MAX_PORT = "jacorb.net.server_socket_factory.port.max";

    /**
     * When a port range is used, the default port is contained in this property.
     */
    public static final String KEY_DEF_PORT = "OASSLPort";

    private static final Logger LOGGER = LoggerFactory.getLogger(SSLServerSocketFactory.class);

    // configuration values

    private javax.net.ServerSocketFactory factory;

    /**
     * Set only when the required-options bit is on; configureSocket then makes client certificates
     * mandatory.
     */
    private boolean requireMutualAuth;

    /**
     * Stays true only when the supported bit is on and the required bit is off; clients are then
     * asked for a certificate but may connect without one.
     */
    private boolean requestMutualAuth;

    private String[] cipherSuites;

    private String[] protocols;

    private String keystoreLocation;

    private String keystorePassphrase;

    private String keystoreType;

    private String keystoreProvider;

    private String keyAlias;
    private String keyPass;

    private String keyManagerAlgorithm;

    private String trustManagerAlgorithm;

    private String truststoreType;

    private String truststoreLocation;

    private String truststoreProvider;

    private String truststorePass;

    /**
     * Off by default. When off, minPort, maxPort and defaultPort stay 0 and are never read.
     */
    private boolean usePortRange;

    private int defaultPort;

    private int maxPort;

    private int minPort;

    @Override
    public void configure(Configuration configuration) throws ConfigurationException
    {
        // note: some settings refer to server features, others are generic with respect to the role within the process

        final int serverSupportedOptions = configuration.getAttributeAsInteger("jacorb.security.ssl.server.supported_options", 32, 16);
        // Both option values are parsed as hex. The supported default "32" is 0x32 = 50, and 50 &
        // 64 is 0, so by default client authentication is neither requested nor required.
        final int serverRequiredOptions = configuration.getAttributeAsInteger("jacorb.security.ssl.server.required_options", 0, 16);

        // bit 0x40 marks client authentication
        if ((serverSupportedOptions & 64) != 0)
        {
            // "client authentication" is requested during the handshake
            this.requestMutualAuth = true;
            LOGGER.info("Will create SSL sockets that request client authentication");
        }
        if ((serverRequiredOptions & 64) != 0)
        {
            this.requireMutualAuth = true;
            // Clearing the request flag lets configureSocket reach its need-client-auth branch, so
            // the requirement wins when both bits are set. In JSSE the want and need settings
            // replace each other, so only one of them is applied.
            this.requestMutualAuth = false;
            LOGGER.info("Will create SSL sockets that require client authentication");
        }

        this.usePortRange = configuration.getAttributeAsBoolean(KEY_PORT_RANGE, false);
        if (usePortRange)
        {
            // Read only when a range is used. A port passed to createServerSocket that equals this
            // value is bound directly instead of searching the range.
            this.defaultPort = configuration.getAttributeAsInteger(KEY_DEF_PORT);

            this.minPort = configuration.getAttributeAsInteger(KEY_MIN_PORT);
            this.maxPort = configuration.getAttributeAsInteger(KEY_MAX_PORT);

            LOGGER.info("Using port range {}-{}", minPort, maxPort);
        }

        // These fields must be filled before createServerSocketFactory runs below, because it
        // builds the key and trust managers from them.
        this.keystoreLocation = configuration.getAttribute("jacorb.security.keystore");
        this.keystorePassphrase = configuration.getAttribute("jacorb.security.keystore_password");
        this.keystoreType = configuration.getAttribute("jacorb.security.keystore_type", KeyStore.getDefaultType());
        this.keystoreProvider = configuration.getAttribute("jacorb.security.keystore_provider", null);
        this.keyAlias = configuration.getAttribute("jacorb.security.keystore_alias");
        this.keyPass = configuration.getAttribute("jacorb.security.keystore_alias_pass", null);
        this.keyManagerAlgorithm = configuration.getAttribute("jacorb.security.jsse.server.key_manager_algorithm", KeyManagerFactory.getDefaultAlgorithm());
        this.trustManagerAlgorithm =
                configuration.getAttribute("jacorb.security.jsse.server.trust_manager_algorithm", TrustManagerFactory.getDefaultAlgorithm());
        this.truststoreLocation = configuration.getAttribute("jacorb.security.truststore", null);
        this.truststoreType = configuration.getAttribute("jacorb.security.truststore_type", KeyStore.getDefaultType());
        this.truststoreProvider = configuration.getAttribute("jacorb.security.truststore_provider", null);
        this.truststorePass = configuration.getAttribute("jacorb.security.truststore_password", null);

        try
        {
            this.factory = createServerSocketFactory();
        }
        catch (IOException | GeneralSecurityException e)
        {
            LOGGER.warn("Unable to create ServerSocketFactory", e);
            // Both load and crypto failures are reported as ConfigurationException, so the ORB
            // sees a configuration error and this call leaves factory unassigned.
            throw new ConfigurationException("Unable to create ServerSocketFactory!", e);
        }

        // Read after the factory is built. A null result keeps the JSSE defaults, since
        // configureSocket applies only non-null lists.
        this.cipherSuites = configuration.getAttributeAsStringsArray("jacorb.security.ssl.server.cipher_suites");
        this.protocols = configuration.getAttributeAsStringsArray("jacorb.security.ssl.server.protocols");
    }

    @Override
    public ServerSocket createServerSocket(int port) throws IOException
    {
        final SSLServerSocket s;

        if (usePortRange)
        {
            s = doCreateServerSock(port);
        }
        else
        {
            // The cast holds because factory comes from SSLContext.getServerSocketFactory.
            s = (SSLServerSocket) factory.createServerSocket(port);
            LOGGER.info(CREATED_SOCK_ON_PORT, port);
        }

        // Options are applied after binding and before the socket is returned, so connections
        // accepted on it use them.
        configureSocket(s);
        return s;
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog) throws IOException
    {
        final SSLServerSocket s;

        if (usePortRange)
        {
            s = doCreateServerSock(port, backlog);
        }
        else
        {
            s = (SSLServerSocket) factory.createServerSocket(port, backlog);
            LOGGER.info(CREATED_SOCK_ON_PORT, port);
        }

        configureSocket(s);
        return s;
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException
    {
        final SSLServerSocket s;
        if (usePortRange)
        {
            s = doCreateServerSock(port, backlog, ifAddress);
        }
        else
        {
            s = (SSLServerSocket) factory.createServerSocket(port, backlog, ifAddress);
            LOGGER.info(CREATED_SOCK_ON_PORT, port);
        }

        configureSocket(s);
        return s;
    }

    public boolean isSSL(ServerSocket s)
    {
        // True for any SSLServerSocket, including ones not made by this factory.
        return s instanceof SSLServerSocket;
    }

    // ----------------------------------------------------------------------
    // helper methods
    // ----------------------------------------------------------------------

    private SSLServerSocket doCreateServerSock(int port) throws IOException
    {
        final SSLServerSocket s;

        // Only the configured default port is honoured as requested. Any other value, including 0,
        // is replaced by the first free range port; for example, with default 4443 and range
        // 5000-5010, a request for 0 probes from 5000 upward.
        if (defaultPort == port)
        {
            // the default port is used as requested
            s = (SSLServerSocket) factory.createServerSocket(port);
            LOGGER.info(CREATED_SOCK_ON_PORT, port);
        }
        else
        {
            int localPort = findAvailablePort();
            // A result of -1 means every port in the range failed to open, or the range is empty
            // because min is above max.
            if (localPort == -1)
            {
                throw new BindException("SSLServerSocketFactory: no free port between " + minPort + " and " + maxPort);
            }

            s = (SSLServerSocket) factory.createServerSocket(localPort);
            LOGGER.info(CREATED_SOCK_ON_PORT, localPort);
        }
        return s;
    }

    private SSLServerSocket doCreateServerSock(int port, int backLog) throws IOException
    {
        final SSLServerSocket s;

        // The port choice is the same as in the single-argument variant, with the backlog passed
        // through.
        if (defaultPort == port)
        {
            // the default port is used as requested
            s = (SSLServerSocket) factory.createServerSocket(port, backLog);
            LOGGER.info(CREATED_SOCK_ON_PORT, port);
        }
        else
        {
            int localPort = findAvailablePort();
            if (localPort == -1)
            {
                throw new BindException("SSLServerSocketFactory: no free port between " + minPort + " and " + maxPort);
            }

            s = (SSLServerSocket) factory.createServerSocket(localPort, backLog);
            LOGGER.info(CREATED_SOCK_ON_PORT, localPort);
        }
        return s;
    }

    private SSLServerSocket doCreateServerSock(int port, int backLog, InetAddress address) throws IOException
    {
        final SSLServerSocket s;

        // The same port choice again, bound to the given address. The probe in findAvailablePort
        // tests ports on all local addresses, not on this one.
        if (defaultPort == port)
        {
            // the default port is used as requested
            s = (SSLServerSocket) factory.createServerSocket(port, backLog, address);
            LOGGER.info(CREATED_SOCK_ON_PORT, port);
        }
        else
        {
            int localPort = findAvailablePort();
            if (localPort == -1)
            {
                throw new BindException("SSLServerSocketFactory: no free port between " + minPort + " and " + maxPort);
            }

            s = (SSLServerSocket) factory.createServerSocket(localPort, backLog, address);
            LOGGER.info(CREATED_SOCK_ON_PORT, localPort);
        }
        return s;
    }

    private void configureSocket(SSLServerSocket sock)
    {
        // After configure at most one flag is true, so at most one JSSE call is made. With neither
        // set, the socket keeps its default of not asking for client certificates.
        if (requestMutualAuth)
        {
            sock.setWantClientAuth(requestMutualAuth);
        }
        else if (requireMutualAuth)
        {
            sock.setNeedClientAuth(requireMutualAuth);
        }

        if (cipherSuites != null)
        {
            sock.setEnabledCipherSuites(cipherSuites);
        }

        if (protocols != null)
        {
            sock.setEnabledProtocols(protocols);
        }
    }

    /**
     * Builds the TLS server context. It loads the key store with keystorePassphrase, which also
     * unlocks key entries in the key manager factory, and loads the trust store with or without a
     * password. It then wraps each X509 key manager with keyAlias and initialises a TLS context
     * with a fresh SecureRandom.
     */
    private javax.net.ServerSocketFactory createServerSocketFactory() throws IOException, GeneralSecurityException
    {
        SimplePasswordCallbackHandler cbh = new SimplePasswordCallbackHandler();

        cbh.setPassword(keystorePassphrase);

        KeyStoreLoader loader = new KeyStoreLoader(keystoreLocation, keystoreType, keystoreProvider, cbh);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(keyManagerAlgorithm);

        // The key store is fetched here, before the shared callback handler's password is switched
        // to the trust store password further down.
        KeyStore keyStore = loader.getKeyStore();
        kmf.init(keyStore, keystorePassphrase.toCharArray());

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(trustManagerAlgorithm);

        // A blank or null trust store password loads the store through a loader that has no
        // callback handler.
        if (StringUtils.isBlank(truststorePass))
        {
            loader = new KeyStoreLoader(truststoreLocation, truststoreType, truststoreProvider);
        }
        else
        {
            cbh.setPassword(truststorePass);
            loader = new KeyStoreLoader(truststoreLocation, truststoreType, truststoreProvider, cbh);
        }

        tmf.init(loader.getKeyStore());

        List<X509KeyManager> keyManagerList = new ArrayList<>();
        for (KeyManager keyManager : kmf.getKeyManagers())
        {
            // Key managers that are not X509KeyManager are dropped; if none remain, the context
            // gets an empty key manager array.
            if (keyManager instanceof X509KeyManager)
            {
                keyManagerList.add(new X509FixedAliasKeyManager(keyStore, keyAlias, new Password(keyPass), (X509KeyManager) keyManager));
            }
        }

        LOGGER.info("Using KeyManagers: {}", keyManagerList);

        KeyManager[] keyManagers = keyManagerList.toArray(new KeyManager[0]);
        TrustManager[] trustManagers = tmf.getTrustManagers();

        LOGGER.info("Using TrustManagers: {}", Arrays.toString(trustManagers));

        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(keyManagers, trustManagers, new SecureRandom());
        return ctx.getServerSocketFactory();
    }

    // a blunt but effective algorithm to find the first range port
    // not in use.
    private int findAvailablePort()
    {
        // Each port from minPort to maxPort is tested by opening and at once closing a plain
        // server socket, and the first that opens is returned. For range 5000-5002 with 5000 busy,
        // this returns 5001; with all three busy, the loop ends and -1 is returned.
        for (int i = minPort; i <= maxPort; i++)
        {
            try
            {
                new ServerSocket(i).close();
                return i;
            }
            catch (IOException ignored)
            {
                // sock already in use
            }
        }
        return -1;
    }
}
