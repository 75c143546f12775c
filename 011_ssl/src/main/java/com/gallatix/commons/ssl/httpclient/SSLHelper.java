package com.gallatix.commons.ssl.httpclient;

import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * Builds JSSE key and trust managers from key stores, and sets a commons-httpclient
 * {@link HttpClient} up to reach an https URL through a {@link LocalSecureSocketFactory}.
 */
public final class SSLHelper
{
    private static final SSLHelper INSTANCE = new SSLHelper();

    private static final int HTTPS_DEFAULT_PORT = 443;

    private SSLHelper()
    {
    }

    public static SSLHelper getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the key managers of the default algorithm, initialised with the store and the
     *         password of its keys
     */
    public KeyManager[] createKeyManagers(final KeyStore keystore, final String password) throws GeneralSecurityException
    {
        if (keystore == null)
        {
            throw new IllegalArgumentException("Keystore may not be null");
        }
        if (password == null)
        {
            throw new IllegalArgumentException("Keystore password may not be null");
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keystore, password.toCharArray());
        return kmf.getKeyManagers();
    }

    /**
     * @return the trust managers of the default algorithm, trusting the certificates of the store
     */
    public TrustManager[] createTrustManagers(final KeyStore keystore) throws GeneralSecurityException
    {
        if (keystore == null)
        {
            throw new IllegalArgumentException("Keystore may not be null");
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keystore);
        return tmf.getTrustManagers();
    }

    /**
     * Points the client's host configuration at the host and port of the URL, over an https
     * protocol whose sockets come from a {@link LocalSecureSocketFactory} built from the config.
     * A URL without a port gets the https default, 443.
     */
    public void setUpHttps(final HttpClient httpClient, final URL url, final SSLConfiguration config) throws GeneralSecurityException
    {
        LocalSecureSocketFactory socketFactory =
                new LocalSecureSocketFactory(config.getClientKeystore(), config.getClientKeystorePassword(), config.getTrustStore());
        Protocol https = new Protocol("https", socketFactory, HTTPS_DEFAULT_PORT);
        httpClient.getHostConfiguration().setHost(url.getHost(), url.getPort(), https);
    }
}
