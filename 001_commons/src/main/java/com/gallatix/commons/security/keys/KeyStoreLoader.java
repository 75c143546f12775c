package com.gallatix.commons.security.keys;

import com.gallatix.commons.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads a key store from a file or, with a "classpath:" location, from the classpath. The store
 * password is asked from a {@link CallbackHandler} each time the store is loaded.
 */
public class KeyStoreLoader {
	private static final Logger LOGGER = LoggerFactory.getLogger(KeyStoreLoader.class);

	private final String location;

	private final String type;

	private final String provider;

	private final CallbackHandler handler;

	/**
	 * Loader for a key store of the default type and provider.
	 *
	 * @param location file path or "classpath:" resource
	 * @param handler gives the store password; null loads without password
	 */
	public KeyStoreLoader(final String location, final CallbackHandler handler) {
		this(location, KeyStore.getDefaultType(), null, handler);
	}

	/**
	 * Loader for a key store read without password.
	 *
	 * @param location file path or "classpath:" resource
	 * @param type key store type
	 * @param provider provider name, null for the default
	 */
	public KeyStoreLoader(final String location, final String type, final String provider) {
		this(location, type, provider, null);
	}

	/**
	 * @param location file path or "classpath:" resource
	 * @param type key store type
	 * @param provider provider name, null for the default
	 * @param handler gives the store password; null loads without password
	 */
	public KeyStoreLoader(final String location, final String type, final String provider,
			final CallbackHandler handler) {
		this.location = location;
		this.type = type;
		this.provider = provider;
		this.handler = handler;
	}

	/**
	 * Loads the key store.
	 *
	 * @return the loaded key store, null if the location is null
	 * @throws GeneralSecurityException if the type or provider is unknown or the store is invalid
	 * @throws IOException if the store cannot be read or the password is wrong
	 */
	public KeyStore getKeyStore() throws GeneralSecurityException, IOException {
		if (location == null) {
			return null;
		}

		final KeyStore keyStore = (provider == null) ? KeyStore.getInstance(type) : KeyStore.getInstance(type, provider);
		final char[] password = getPassword();

		try (InputStream in = open()) {
			LOGGER.debug("Load key store {} of type {}", location, type);
			keyStore.load(in, password);
		}
		return keyStore;
	}

	private char[] getPassword() throws IOException {
		if (handler == null) {
			return null;
		}
		final PasswordCallback callback = new PasswordCallback("Key store password: ", false);
		try {
			handler.handle(new Callback[] { callback });
		} catch (final UnsupportedCallbackException e) {
			throw new IOException(e.getMessage(), e);
		}
		return callback.getPassword();
	}

	private InputStream open() throws IOException {
		if (location.startsWith(Constants.CP_PREFIX)) {
			final String name = location.substring(Constants.CP_PREFIX.length());
			final URL url = ClassLoader.getSystemClassLoader().getResource(name);
			if (url == null) {
				throw new FileNotFoundException("Resource " + name + " cannot be found");
			}
			return url.openStream();
		}
		return new FileInputStream(location);
	}
}
