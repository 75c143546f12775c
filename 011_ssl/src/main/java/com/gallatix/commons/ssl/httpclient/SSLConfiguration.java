/*
 * Holds the trust store, client key store and key password that callers hand on when setting up
 * TLS connections; all three are fixed at construction and none is checked for null.
 */
package com.gallatix.commons.ssl.httpclient;

import java.security.KeyStore;

public class SSLConfiguration
{
    private final KeyStore trustStore;

    private final KeyStore keyStore;

    private final String keyPassword;

    public SSLConfiguration(KeyStore trustStore, KeyStore keyStore, String password)
    {
        this.trustStore = trustStore;
        this.keyStore = keyStore;
        this.keyPassword = password;
    }

    public KeyStore getClientKeystore()
    {
        return keyStore;
    }

    public KeyStore getTrustStore()
    {
        return trustStore;
    }

    public String getClientKeystorePassword()
    {
        return keyPassword;
    }
}
