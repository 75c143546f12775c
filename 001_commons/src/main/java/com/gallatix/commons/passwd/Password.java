package com.gallatix.commons.passwd;

/**
 * Holds a clear text password and keeps it out of logs: {@link #toString()} shows one '*' per
 * character.
 */
public class Password {
	private final String passwd;

	/**
	 * @param passwd the clear password, may be null
	 */
	public Password(final String passwd) {
		this.passwd = passwd;
	}

	/**
	 * @return the clear password, may be null
	 */
	public String getPasswd() {
		return passwd;
	}

	@Override
	public int hashCode() {
		return (passwd == null) ? 0 : passwd.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Password)) {
			return false;
		}
		final String other = ((Password) obj).passwd;
		return (passwd == null) ? other == null : passwd.equals(other);
	}

	@Override
	public String toString() {
		return (passwd == null) ? "" : "*".repeat(passwd.length());
	}
}
