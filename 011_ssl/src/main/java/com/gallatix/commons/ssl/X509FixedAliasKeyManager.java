package com.gallatix.commons.ssl;

import com.gallatix.commons.passwd.Password;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link X509KeyManager} which always presents the entry of one fixed alias of a key store,
 * whatever key type or issuers the peer asks for. Without a fixed alias, the socket variants of
 * the choose methods are left to the wrapped key manager and the engine variants choose none.
 * The alias listings always come from the wrapped key manager.
 */
public class X509FixedAliasKeyManager extends X509ExtendedKeyManager {
	private static final Logger LOGGER = LoggerFactory.getLogger(X509FixedAliasKeyManager.class);

	private final KeyStore keyStore;
	private final String alias;
	private final Password keyPass;
	private final X509KeyManager delegate;

	/**
	 * @param keyStore
	 *            the store holding the key entries
	 * @param alias
	 *            the alias to present, or null to let the wrapped key manager choose
	 * @param keyPass
	 *            the password of the key entry; when it is null or holds null, the key is taken
	 *            from the wrapped key manager, which was initialised with the store's password
	 * @param delegate
	 *            the wrapped key manager
	 */
	public X509FixedAliasKeyManager(final KeyStore keyStore, final String alias,
			final Password keyPass, final X509KeyManager delegate) {
		this.keyStore = keyStore;
		this.alias = alias;
		this.keyPass = keyPass;
		this.delegate = delegate;
	}

	@Override
	public String chooseClientAlias(final String[] keyType, final Principal[] issuers,
			final Socket socket) {
		if (this.alias == null) {
			return this.delegate.chooseClientAlias(keyType, issuers, socket);
		}
		return this.alias;
	}

	@Override
	public String chooseServerAlias(final String keyType, final Principal[] issuers,
			final Socket socket) {
		if (this.alias == null) {
			return this.delegate.chooseServerAlias(keyType, issuers, socket);
		}
		return this.alias;
	}

	@Override
	public String chooseEngineClientAlias(final String[] keyType, final Principal[] issuers,
			final SSLEngine engine) {
		return this.alias;
	}

	@Override
	public String chooseEngineServerAlias(final String keyType, final Principal[] issuers,
			final SSLEngine engine) {
		return this.alias;
	}

	@Override
	public String[] getClientAliases(final String keyType, final Principal[] issuers) {
		return this.delegate.getClientAliases(keyType, issuers);
	}

	@Override
	public String[] getServerAliases(final String keyType, final Principal[] issuers) {
		return this.delegate.getServerAliases(keyType, issuers);
	}

	/**
	 * @return the private key of the fixed alias (of the given alias when there is none), or null
	 *         when it cannot be recovered
	 */
	@Override
	public PrivateKey getPrivateKey(final String requested) {
		String entry = (this.alias == null) ? requested : this.alias;
		try {
			if ((this.keyPass == null) || (this.keyPass.getPasswd() == null)) {
				return this.delegate.getPrivateKey(entry);
			}
			Key key = this.keyStore.getKey(entry, this.keyPass.getPasswd().toCharArray());
			if (key instanceof PrivateKey) {
				return (PrivateKey) key;
			}
		} catch (GeneralSecurityException e) {
			LOGGER.warn("Cannot recover the key of alias {}", entry, e);
		}
		return null;
	}

	/**
	 * @return the certificate chain of the fixed alias (of the given alias when there is none), or
	 *         null when the store holds none
	 */
	@Override
	public X509Certificate[] getCertificateChain(final String requested) {
		String entry = (this.alias == null) ? requested : this.alias;
		try {
			Certificate[] chain = this.keyStore.getCertificateChain(entry);
			if (chain == null) {
				return null;
			}
			X509Certificate[] x509Chain = new X509Certificate[chain.length];
			for (int i = 0; i < chain.length; i++) {
				x509Chain[i] = (X509Certificate) chain[i];
			}
			return x509Chain;
		} catch (GeneralSecurityException e) {
			LOGGER.warn("Cannot read the certificate chain of alias {}", entry, e);
			return null;
		}
	}
}
