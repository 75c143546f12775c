/*
 * Read-only view of an SSL/TLS configuration that SSLConfig hands to StandardMBean as its
 * management interface, so each getter becomes a JMX attribute and no password is exposed.
 */
package com.gallatix.commons.ssl.configuration;

public interface IMbSSLConfig {

	String getKeyStoreFile();

	String getKeyStoreType();

	String getKeyStoreProvider();

	String getKeyAlias();

	boolean isClientAuthRequired();

	boolean isClientAuthSupported();

	String getTrustStoreFile();

	String getTrustStoreType();

	String getTrustStoreProvider();

	boolean isSslEnabled();

	String getCipherSuites();

	String getSslProtocols();

	String getKeyManagerAlgoritm();

	String getTrustManagerAlgoritm();

}
