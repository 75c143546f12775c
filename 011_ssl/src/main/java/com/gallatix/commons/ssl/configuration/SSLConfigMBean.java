/*
 * Lists the SSL settings an MBean exposes, covering key and trust stores, client authentication,
 * cipher suites, protocols and key and trust manager algorithms; with getters only, each attribute
 * is read-only through JMX.
 */
package com.gallatix.commons.ssl.configuration;

/**
 * This interface acts as contract for the SSL configuration MBean.
 *
 */
public interface SSLConfigMBean {
    public String getKeyStoreFile();

    public String getKeyStoreType();

    public String getKeyStoreProvider();

    public String getKeyAlias();

    public boolean isClientAuthRequired();

    public boolean isClientAuthSupported();

    public String getTrustStoreFile();

    public String getTrustStoreType();

    public String getTrustStoreProvider();

    public boolean isSslEnabled();

    /**
     * Cipher suites come back as one String, not an array.
     */
    public String getCipherSuites();

    public String getSslProtocols();

    public String getKeyManagerAlgoritm();

    public String getTrustManagerAlgoritm();
}
