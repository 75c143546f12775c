package com.gallatix.commons.security.callbacks;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * JAAS callback handler that answers {@link PasswordCallback}s with a password set beforehand.
 * The password can be changed between uses.
 */
public class SimplePasswordCallbackHandler implements CallbackHandler {
	private String password;

	/**
	 * @param password the password to hand out, may be null
	 */
	public void setPassword(final String password) {
		this.password = password;
	}

	@Override
	public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (final Callback callback : callbacks) {
			if (callback instanceof PasswordCallback) {
				((PasswordCallback) callback).setPassword(password == null ? null : password.toCharArray());
			} else {
				throw new UnsupportedCallbackException(callback);
			}
		}
	}
}
