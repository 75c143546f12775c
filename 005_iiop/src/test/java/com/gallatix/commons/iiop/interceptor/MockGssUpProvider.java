/*
 * Stands in for the client-side credential source: it hands out tokens built from a fixed user and
 * password, reports a fixed propagation flag, and counts calls to each of its three operations;
 * reset() zeroes the counters.
 */
package com.gallatix.commons.iiop.interceptor;

import com.gallatix.commons.Constants;
import com.gallatix.sas.security.GssUpProviderOperations;

import org.omg.GSSUP.InitialContextToken;

public class MockGssUpProvider implements GssUpProviderOperations {

	private final String user;
	private final String pass;
	private final boolean propagate;

	private String target;

	private int getICTCount;
	private int getTNCount;
	private int isCPCount;

	public MockGssUpProvider(final String user, final String pass,
			final String target, final boolean propagate) {
		this.user = user;
		this.pass = pass;
		this.target = target;
		this.propagate = propagate;
	}

	@Override
	public InitialContextToken getInitialContextToken(
			final String targetId) {
		getICTCount++;
		// Remembers the last requested target, so getTargetName returns it afterwards instead of
		// the constructor's value; reset() does not restore it.
		target = targetId;
		return new InitialContextToken(user.getBytes(Constants.UTF8),
				pass.getBytes(Constants.UTF8),
				targetId.getBytes(Constants.UTF8));
	}

	@Override
	public String getTargetName() {
		getTNCount++;
		return target;
	}

	@Override
	public boolean isContextPropagated() {
		isCPCount++;
		return propagate;
	}

	public void reset() {
		getICTCount = 0;
		getTNCount = 0;
		isCPCount = 0;
	}

	public int getGetICTCount() {
		return getICTCount;
	}

	public int getGetTNCount() {
		return getTNCount;
	}

	public int getIsCPCount() {
		return isCPCount;
	}
}
