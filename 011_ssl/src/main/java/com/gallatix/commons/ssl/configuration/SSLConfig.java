/*
 * Reads the SSL/TLS settings of one endpoint from a PropertiesParser, building every key as prefix
 * plus a SSLConfigConstants suffix, and resolves passwords through a PasswordChecker. The
 * constructor does all the reading, and only when the enable flag is true; otherwise every other
 * field keeps its default. The settings are then used in three ways: through getters, of which the
 * IMbSSLConfig ones are published over JMX; through updateOrbProperty, which fills placeholder
 * tags in property strings; and through getContext, which loads the key and trust stores and
 * builds one cached SSLContext.
 */
package com.gallatix.commons.ssl.configuration;

import com.gallatix.commons.passwd.Password;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.security.callbacks.SimplePasswordCallbackHandler;
import com.gallatix.commons.security.keys.KeyStoreLoader;
import com.gallatix.commons.ssl.X509FixedAliasKeyManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.apache.commons.lang.StringUtils;

/**
 * Passing IMbSSLConfig with false to StandardMBean makes that interface the standard MBean view,
 * so only its getters appear as read-only attributes; the password getters, getCiphers,
 * getProtocols and getContext are not exposed.
 */
public class SSLConfig extends StandardMBean implements IMbSSLConfig {
	private boolean server;
	private boolean sslEnabled;
	private String keyStoreFile;
	/**
	 * Password fields start as Password(null) so getPasswd() can still be called on them when SSL
	 * is disabled or a store was never read.
	 */
	private Password keyStorePass = new Password(null);
	private String keyStoreType;
	private String keyStoreProvider;
	private String keyAlias;
	private Password keyPass = new Password(null);
	private boolean clientAuthSupported;
	private boolean clientAuthRequired;
	private String trustStoreFile;
	private String trustStoreType;
	private Password trustStorePass = new Password(null);
	private String trustStoreProvider;
	private String cipherSuites;
	private String sslProtocols;
	private String keyManagerAlgoritm;
	private String trustManagerAlgoritm;
	/**
	 * Empty arrays rather than null keep getCiphers and getProtocols working when SSL is disabled.
	 */
	private String[] ciphers = new String[0];
	private String[] protocols = new String[0];
	/**
	 * Built on the first getContext call and reused afterwards.
	 */
	private SSLContext sslContext;
	/**
	 * Prepended to every property key, and shown in the MBean description when it is not blank.
	 */
	private String prefix;

	/**
	 * SSLConfig constructor without a property prefix.
	 */
	public SSLConfig(final PropertiesParser parser, final PasswordChecker passwordChecker, final boolean server) {
		// An empty prefix reads the bare keys, such as "ssl.enabled".
		this(parser, passwordChecker, server, "");
	}

	/**
	 * SSLConfig constructor.
	 */
	public SSLConfig(final PropertiesParser parser, final PasswordChecker passwordChecker, final boolean server,
			String prefix) {
		super(IMbSSLConfig.class, false);
		this.prefix = prefix;
		this.server = server;
		// Only this flag is read unconditionally; when it is false nothing below runs and all
		// other fields stay at their defaults.
		this.sslEnabled = parser.parseBoolean(prefix + SSLConfigConstants.SSL_ENABLED);
		if (this.sslEnabled) {
			// A server must present its own key, so its key store entries are read as required;
			// the client-auth-required flag is read only in this branch and defaults to false.
			if (server) {
				getKeyStore(parser, passwordChecker, true);
				getTrustStore(parser, passwordChecker);

				this.clientAuthRequired = parser.parseBoolean(
						prefix + SSLConfigConstants.CLIENT_AUTH_REQUIRED,
						false);
			} else {
				getTrustStore(parser, passwordChecker);

				// clientAuthRequired has not been assigned on this path, so it is still false here
				// and the client key store entries are read as optional, with null defaults.
				getKeyStore(parser, passwordChecker, this.clientAuthRequired);
			}
			// Required client authentication implies supported, so the supported flag is read from
			// the properties only when the required flag is false.
			if (this.clientAuthRequired) {
				this.clientAuthSupported = true;
			} else {
				this.clientAuthSupported = parser.parseBoolean(
						prefix + SSLConfigConstants.CLIENT_AUTH_SUPPORTED, false);
			}
			this.sslProtocols = parser.parseString(
					prefix + SSLConfigConstants.SSL_PROTOCOLS,
					SSLConfigConstants.DEFAULT_SSL_PROTOCOLS);
			// A blank list gives no protocols; otherwise the string is split on commas and each
			// token is trimmed, so "TLSv1, TLSv1.2" becomes ["TLSv1", "TLSv1.2"], and
			// StringUtils.split drops empty tokens, so "a,,b" gives two entries.
			if (StringUtils.isBlank(this.sslProtocols)) {
				this.protocols = new String[0];
			} else {
				this.protocols = StringUtils.split(this.sslProtocols, ',');
				for (int i = 0; i < this.protocols.length; i++) {
					this.protocols[i] = this.protocols[i].trim();
				}
			}
			this.cipherSuites = parser.parseString(
					prefix + SSLConfigConstants.SSL_CIPHERS,
					SSLConfigConstants.DEFAULT_SSL_CIPHERS);
			// Same parsing as the protocol list: a blank value yields an empty array, otherwise
			// the comma-separated names are trimmed one by one.
			if (StringUtils.isBlank(this.cipherSuites)) {
				this.ciphers = new String[0];
			} else {
				this.ciphers = StringUtils.split(this.cipherSuites, ',');
				for (int i = 0; i < this.ciphers.length; i++) {
					this.ciphers[i] = this.ciphers[i].trim();
				}
			}

			// An absent algorithm key falls back to the JSSE default algorithm reported by the
			// matching factory.
			this.keyManagerAlgoritm = parser.parseString(
					prefix + SSLConfigConstants.KEY_MANAGER_ALG,
					KeyManagerFactory.getDefaultAlgorithm());
			this.trustManagerAlgoritm = parser.parseString(
					prefix + SSLConfigConstants.TRUST_MANAGER_ALG,
					TrustManagerFactory.getDefaultAlgorithm());
		}
	}

	private void getKeyStore(final PropertiesParser parser,
			final PasswordChecker passwordChecker, final boolean required) {
		// When required, the file, the store password and the alias are looked up with no
		// fallback; otherwise each uses the optional variant of the lookup, with null as the
		// default.
		if (required) {
			this.keyStoreFile = parser
					.parseString(prefix + SSLConfigConstants.SSL_KEYSTORE_NAME);
			this.keyStorePass = passwordChecker
					.getClearPassword(prefix + SSLConfigConstants.SSL_KEYSTORE_PASSWORD);
			this.keyAlias = parser.parseString(prefix + SSLConfigConstants.SSL_KEY_ALIAS);
		} else {
			this.keyStoreFile = parser.parseString(
					prefix + SSLConfigConstants.SSL_KEYSTORE_NAME,
					null);
			this.keyStorePass = passwordChecker.getClearPassword(
					prefix + SSLConfigConstants.SSL_KEYSTORE_PASSWORD, false);
			this.keyAlias = parser.parseString(
					prefix + SSLConfigConstants.SSL_KEY_ALIAS, null);
		}
		this.keyPass = passwordChecker.getClearPassword(
				prefix + SSLConfigConstants.SSL_KEY_PASSWORD, false);
		// With no key password set, the store password is reused, and both fields then refer to
		// the same Password object.
		if (this.keyPass.getPasswd() == null) {
			this.keyPass = this.keyStorePass;
		}
		// The type falls back to KeyStore.getDefaultType() and the provider to null.
		this.keyStoreType = parser.parseString(
				prefix + SSLConfigConstants.SSL_KEYSTORE_TYPE, KeyStore.getDefaultType());
		this.keyStoreProvider = parser.parseString(
				prefix + SSLConfigConstants.SSL_KEYSTORE_PROVIDER, null);
	}

	private void getTrustStore(final PropertiesParser parser,
			final PasswordChecker passwordChecker) {
		// Every trust store entry is optional; a null or blank file later makes getContext build
		// no trust managers of its own.
		this.trustStoreFile = parser.parseString(
				prefix + SSLConfigConstants.SSL_TRUSTSTORE_NAME, null);
		this.trustStorePass = passwordChecker
				.getClearPassword(prefix + SSLConfigConstants.SSL_TRUSTSTORE_PASSWORD, false);
		this.trustStoreType = parser.parseString(
				prefix + SSLConfigConstants.SSL_TRUSTSTORE_TYPE, KeyStore.getDefaultType());
		this.trustStoreProvider = parser.parseString(
				prefix + SSLConfigConstants.SSL_TRUSTSTORE_PROVIDER, null);

	}

	public boolean isServer() {
		return this.server;
	}

	/**
	 * @return the keyStoreFile
	 */
	@Override
	public String getKeyStoreFile() {
		return this.keyStoreFile;
	}

	/**
	 * @return the keyStorePass
	 */
	public Password getKeyStorePass() {
		return this.keyStorePass;
	}

	/**
	 * @return the keyStoreType
	 */
	@Override
	public String getKeyStoreType() {
		return this.keyStoreType;
	}

	/**
	 * @return the keyStoreProvider
	 */
	@Override
	public String getKeyStoreProvider() {
		return this.keyStoreProvider;
	}

	/**
	 * @return the keyAlias
	 */
	@Override
	public String getKeyAlias() {
		return this.keyAlias;
	}

	/**
	 * @return the keyPass
	 */
	public Password getKeyPass() {
		return this.keyPass;
	}

	/**
	 * @return the clientAuthRequired
	 */
	@Override
	public boolean isClientAuthRequired() {
		return this.clientAuthRequired;
	}

	/**
	 * @return the clientAuthSupported
	 */
	@Override
	public boolean isClientAuthSupported() {
		return this.clientAuthSupported;
	}

	/**
	 * @return the trustStoreFile
	 */
	@Override
	public String getTrustStoreFile() {
		return this.trustStoreFile;
	}

	/**
	 * @return the trustStoreType
	 */
	@Override
	public String getTrustStoreType() {
		return this.trustStoreType;
	}

	/**
	 * @return the trustStorePass
	 */
	public Password getTrustStorePass() {
		return this.trustStorePass;
	}

	/**
	 * @return the trustStoreProvider
	 */
	@Override
	public String getTrustStoreProvider() {
		return this.trustStoreProvider;
	}

	/**
	 * @return the sslEnabled
	 */
	@Override
	public boolean isSslEnabled() {
		return this.sslEnabled;
	}

	/**
	 * @return the cipherSuite string
	 */
	@Override
	public String getCipherSuites() {
		return this.cipherSuites;
	}

	@Override
	public String getSslProtocols() {
		return this.sslProtocols;
	}

	public String[] getCiphers() {
		// Returns a copy so callers cannot change the parsed list held here; getProtocols does the
		// same.
		return Arrays.copyOf(this.ciphers, this.ciphers.length);
	}

	public String[] getProtocols() {
		return Arrays.copyOf(this.protocols, this.protocols.length);
	}

	/**
	 * @return the keyManagerAlgoritm
	 */
	@Override
	public String getKeyManagerAlgoritm() {
		return this.keyManagerAlgoritm;
	}

	/**
	 * @return the trustManagerAlgoritm
	 */
	@Override
	public String getTrustManagerAlgoritm() {
		return this.trustManagerAlgoritm;
	}

	/**
	 * Substitutes placeholder tags in a property string with this configuration's values and
	 * returns the result, or null. The protocol and use-SSL tags are always replaced; every other
	 * tag goes through the three-argument replaceTagWith, which returns null when SSL is disabled
	 * or the value is null. For example, with SSL disabled "<use_ssl>" becomes "false", while
	 * "<keystore_file>" becomes null.
	 */
	public String updateOrbProperty(final String entry) {
		String value = entry;
		// Tags are tried in enum order, and presence is tested on the original entry, so a tag
		// that appears only in an inserted value is not substituted; once value is null, no later
		// tag is processed, and a null entry is returned as null.
		for (SSLReplacementTag tag : SSLReplacementTag.values()) {
			if ((value != null) && entry.contains(tag.getTag())) {
				switch (tag) {
				case PROTOCOL:
					// The protocol tag picks the transport name, so "<protocol>" becomes "ssliop"
					// when SSL is enabled and "iiop" otherwise.
					if (this.sslEnabled) {
						value = tag.replaceTagWith(value, "ssliop");
					} else {
						value = tag.replaceTagWith(value, "iiop");
					}
					break;
				case USE_SSL:
					value = tag.replaceTagWith(value, String.valueOf(this.sslEnabled));
					break;
				case KEYSTORE_FILE:
					value = tag.replaceTagWith(value, this.keyStoreFile, this.sslEnabled);
					break;
				case KEYSTORE_PASS:
					// Passwords are inserted in clear text from the Password objects, and a null
					// password turns the whole result into null.
					value = tag.replaceTagWith(value, this.keyStorePass.getPasswd(), this.sslEnabled);
					break;
				case KEYSTORE_TYPE:
					value = tag.replaceTagWith(value, this.keyStoreType, this.sslEnabled);
					break;
				case KEYSTORE_PROVIDER:
					value = tag.replaceTagWith(value, this.keyStoreProvider, this.sslEnabled);
					break;
				case KEYSTORE_ALIAS:
					value = tag.replaceTagWith(value, this.keyAlias, this.sslEnabled);
					break;
				case KEYSTORE_ALIAS_PASS:
					value = tag.replaceTagWith(value, this.keyPass.getPasswd(), this.sslEnabled);
					break;
				case TRUSTSTORE_FILE:
					value = tag.replaceTagWith(value, this.trustStoreFile, this.sslEnabled);
					break;
				case TRUSTSTORE_PASS:
					value = tag.replaceTagWith(value, this.trustStorePass.getPasswd(), this.sslEnabled);
					break;
				case TRUSTSTORE_TYPE:
					value = tag.replaceTagWith(value, this.trustStoreType, this.sslEnabled);
					break;
				case TRUSTSTORE_PROVIDER:
					value = tag.replaceTagWith(value, this.trustStoreProvider, this.sslEnabled);
					break;
				case SSL_CIPHER_SUITES:
					value = tag.replaceTagWith(value, this.cipherSuites, this.sslEnabled);
					break;
				case SSL_PROTOCOLS:
					value = tag.replaceTagWith(value, this.sslProtocols, this.sslEnabled);
					break;
				case KEY_MANAGER_ALGORITHM:
					value = tag.replaceTagWith(value, this.keyManagerAlgoritm, this.sslEnabled);
					break;
				case TRUST_MANAGER_ALGORITHM:
					value = tag.replaceTagWith(value, this.trustManagerAlgoritm, this.sslEnabled);
					break;
				default:
					break;
				}
			}
		}
		return value;
	}

	public SSLContext getContext() throws GeneralSecurityException,
			IOException {
		// The context is built only on the first call; later calls return the cached instance.
		if (this.sslContext == null) {
			// key manager
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(this.keyManagerAlgoritm);
			// The key store is loaded only when a file name is set; getTrustStore itself returns
			// null for a blank trust store file.
			KeyStore keyStore = StringUtils.isNotBlank(this.keyStoreFile) ? getKeyStore() : null;
			KeyStore trustStore = getTrustStore();
			if (keyStore != null) {
				kmf.init(keyStore, this.keyPass.getPasswd().toCharArray());
			}

			List<X509KeyManager> keyManagerList = new ArrayList<X509KeyManager>();
			// Without a key store the factory was never initialised, so its managers are not
			// requested and the loop sees an empty array; each X509KeyManager from the factory is
			// wrapped in X509FixedAliasKeyManager together with the store, the configured alias
			// and the key password, and other manager types are dropped.
			for (KeyManager keyManager : keyStore == null ? new KeyManager[0] : kmf.getKeyManagers()) {
				if (keyManager instanceof X509KeyManager) {
					keyManagerList.add(new X509FixedAliasKeyManager(keyStore,
							this.keyAlias, this.keyPass, (X509KeyManager) keyManager));
				}
			}
			// An empty array is not null, so SSLContext.init does not search the providers for a
			// default key manager.
			KeyManager[] keyManagers = keyManagerList.toArray(new KeyManager[0]);
			// Trust manager.
			TrustManager[] trustManagers = null;
			if (trustStore != null) {
				TrustManagerFactory tmf = TrustManagerFactory
						.getInstance(this.trustManagerAlgoritm);
				tmf.init(trustStore);
				trustManagers = tmf.getTrustManagers();
			}

			// The context is requested under the name "SSL"; the parsed protocols and ciphers are
			// not applied to it here and are available separately through getProtocols and
			// getCiphers.
			this.sslContext = SSLContext.getInstance("SSL");
			this.sslContext.init(keyManagers, trustManagers, new SecureRandom());
		}
		return this.sslContext;
	}

	/**
	 * Loads the trust store, or returns null when no trust store file is set.
	 */
	private KeyStore getTrustStore() throws GeneralSecurityException,
			IOException {
		// A blank file name means no trust store; otherwise the trust store password is passed to
		// the loader through a callback handler.
		if (StringUtils.isNotBlank(this.trustStoreFile)) {
			SimplePasswordCallbackHandler pwdCallback = new SimplePasswordCallbackHandler();
			pwdCallback.setPassword(this.trustStorePass.getPasswd());
			KeyStoreLoader keyStoreLoader = new KeyStoreLoader(
					this.trustStoreFile, this.trustStoreType, this.trustStoreProvider, pwdCallback);
			return keyStoreLoader.getKeyStore();
		} else {
			return null;
		}
	}

	private KeyStore getKeyStore() throws GeneralSecurityException,
			IOException {
		SimplePasswordCallbackHandler pwdCallback = new SimplePasswordCallbackHandler();
		pwdCallback.setPassword(this.keyStorePass.getPasswd());
		KeyStoreLoader keyStoreLoader = new KeyStoreLoader(this.keyStoreFile,
				this.keyStoreType, this.keyStoreProvider, pwdCallback);
		return keyStoreLoader.getKeyStore();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.management.StandardMBean#getDescription(javax.management.MBeanInfo
	 * )
	 */
	@Override
	protected String getDescription(MBeanInfo info) {
		// With prefix "orb." the MBean description reads "SSL/TLS Configuration for orb.".
		if (StringUtils.isBlank(this.prefix)) {
			return "SSL/TLS Configuration";
		} else {
			return "SSL/TLS Configuration for " + this.prefix;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.management.StandardMBean#getDescription(javax.management.
	 * MBeanAttributeInfo)
	 */
	@Override
	protected String getDescription(MBeanAttributeInfo info) {
		// StandardMBean derives attribute names from the interface getters, so getKeyStoreFile
		// gives "KeyStoreFile" and isSslEnabled gives "SslEnabled"; these strings must match those
		// names.
		if ("KeyStoreFile".equals(info.getName())) {
			return "The keystore file name";
		} else if ("KeyStoreType".equals(info.getName())) {
			return "The keystore type";
		} else if ("KeyStoreProvider".equals(info.getName())) {
			return "The keystoore provider name";
		} else if ("KeyAlias".equals(info.getName())) {
			return "The key alias";
		} else if ("ClientAuthRequired".equals(info.getName())) {
			return "Is client authentication required";
		} else if ("ClientAuthSupported".equals(info.getName())) {
			return "Is client authentication supported";
		} else if ("TrustStoreFile".equals(info.getName())) {
			return "The trust store file name";
		} else if ("TrustStoreType".equals(info.getName())) {
			return "The trust store type";
		} else if ("TrustStoreProvider".equals(info.getName())) {
			return "The trust store provider name";
		} else if ("SslEnabled".equals(info.getName())) {
			return "Is SSL/TLS enabled";
		} else if ("CipherSuites".equals(info.getName())) {
			return "The cipher suites to enable";
		} else if ("SslProtocols".equals(info.getName())) {
			return "The SSL/TLS protocols to support";
		} else if ("KeyManagerAlgoritm".equals(info.getName())) {
			return "The key manager algorithm";
		} else if ("TrustManagerAlgoritm".equals(info.getName())) {
			return "The trust manager algorithm";
		}
		return super.getDescription(info);
	}
}
