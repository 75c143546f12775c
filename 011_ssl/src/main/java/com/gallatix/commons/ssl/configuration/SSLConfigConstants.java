/*
 * Property key suffixes and default values read by SSLConfig; each key is appended to that class's
 * prefix, and both defaults are comma-separated lists.
 */
package com.gallatix.commons.ssl.configuration;

public final class SSLConfigConstants {
	/**
	 * With prefix "server." this flag is read from "server.ssl.enabled"; with the empty prefix the
	 * key is used as it stands.
	 */
	public static final String SSL_ENABLED = "ssl.enabled";
	public static final String CLIENT_AUTH_REQUIRED = "client.auth.required";
	public static final String CLIENT_AUTH_SUPPORTED = "client.auth.supported";
	public static final String SSL_CIPHERS = "ssl.ciphers";
	public static final String SSL_PROTOCOLS = "ssl.protocols";
	public static final String SSL_TRUSTSTORE_NAME = "ssl.truststore.name";
	public static final String SSL_TRUSTSTORE_TYPE = "ssl.truststore.type";
	public static final String SSL_TRUSTSTORE_PROVIDER = "ssl.truststore.provider";
	public static final String SSL_TRUSTSTORE_PASSWORD = "ssl.truststore.password";
	public static final String SSL_KEYSTORE_NAME = "ssl.keystore.name";
	public static final String SSL_KEYSTORE_TYPE = "ssl.keystore.type";
	public static final String SSL_KEYSTORE_PROVIDER = "ssl.keystore.provider";
	public static final String SSL_KEYSTORE_PASSWORD = "ssl.keystore.password";
	public static final String SSL_KEY_ALIAS = "ssl.key.alias";
	public static final String SSL_KEY_PASSWORD = "ssl.key.password";
	/**
	 * When these two algorithm keys are absent, SSLConfig uses the default algorithms of
	 * KeyManagerFactory and TrustManagerFactory.
	 */
	public static final String KEY_MANAGER_ALG = "ssl.key.manager.algorithm";
	public static final String TRUST_MANAGER_ALG = "ssl.trust.manager.algorithm";

	/**
	 * The default ssl cipher suites.
	 */
	public static final String DEFAULT_SSL_CIPHERS = "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,TLS_RSA_WITH_AES_256_CBC_SHA256,TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384,TLS_DHE_RSA_WITH_AES_256_CBC_SHA256,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_AES_256_CBC_SHA,TLS_ECDH_RSA_WITH_AES_256_CBC_SHA,TLS_DHE_RSA_WITH_AES_256_CBC_SHA";
	/**
	 * Used when the protocol key is absent; SSLConfig splits it on commas and trims each token,
	 * giving four protocol names.
	 */
	public static final String DEFAULT_SSL_PROTOCOLS = "TLSv1,TLSv1.1,TLSv1.2,SSLv2Hello";

}
