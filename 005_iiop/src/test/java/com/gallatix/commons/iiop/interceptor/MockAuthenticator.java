/*
 * Stands in for the authenticator service: it accepts only the user, password and target fixed at
 * construction, grants authorization only when a settable flag is on and the target matches, and
 * records whether each check was called; clear() resets those records.
 */
package com.gallatix.commons.iiop.interceptor;

import com.gallatix.sas.security.AuthenticatorOperations;

import org.omg.GSSUP.InitialContextToken;

public class MockAuthenticator implements AuthenticatorOperations {

	private String user;
	private String passwd;
	private String target;

	/**
	 * Defaults to false, so authorize denies every call until setAuthorize(true).
	 */
	private boolean authorize;

	private boolean authenticateCalled;
	private boolean authorizeCalled;

	public MockAuthenticator(final String user, final String passwd,
			final String target) {
		this.user = user;
		this.passwd = passwd;
		this.target = target;
	}

	@Override
	public boolean authenticate(final InitialContextToken contextToken) {
		String usr = new String(contextToken.username),
				pass = new String(contextToken.password),
				targ = new String(contextToken.target_name);
		authenticateCalled = true;
		return user.equals(usr) && passwd.equals(pass)
				&& target.equals(targ);
	}

	@Override
	public boolean authorize(final String targetId,
			final String operation) {
		authorizeCalled = true;
		return authorize && target.equals(targetId);
	}

	@Override
	public void resetCache() {

	}

	public void setAuthorize(final boolean authorize) {
		this.authorize = authorize;
	}

	public void clear() {
		authorizeCalled = false;
		authenticateCalled = false;
	}

	public boolean wasAuthenticateCalled() {
		return authenticateCalled;
	}

	public boolean wasAuthorizeCalled() {
		return authorizeCalled;
	}
}
