package com.gallatix.commons.ssl.configuration;

public enum SSLReplacementTag {

	PROTOCOL("<protocol>"),
	USE_SSL("<use_ssl>"),
	KEYSTORE_FILE("<keystore_file>"),
	KEYSTORE_PASS("<keystore_pass>"),
	KEYSTORE_TYPE("<keystore_type>"),
	KEYSTORE_PROVIDER("<keystore_provider>"),
	KEYSTORE_ALIAS("<key_alias>"),
	KEYSTORE_ALIAS_PASS("<key_pass>"),
	TRUSTSTORE_FILE("<truststore_file>"),
	TRUSTSTORE_PASS("<truststore_pass>"),
	TRUSTSTORE_TYPE("<truststore_type>"),
	TRUSTSTORE_PROVIDER("<truststore_provider>"),
	SSL_CIPHER_SUITES("<ssl_cipher_suites>"),
	SSL_PROTOCOLS("<ssl_protocols>"),
	KEY_MANAGER_ALGORITHM("<key_manager_algorithm>"),
	TRUST_MANAGER_ALGORITHM("<trust_manager_algorithm>");

	private final String tag;

	/**
	 * Constructor for SSLReplacementTag.
	 */
	private SSLReplacementTag(final String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return this.tag;
	}

	/**
	 * Replaces the tag with a string.
	 */
	public String replaceTagWith(final String string, final String replacement) {
		return string.replace(this.tag, replacement);
	}

	/**
	 * Replaces the tag with replacement, or returns null if isEnabled is false
	 * or replacement is null.
	 */
	public String replaceTagWith(final String string, final String replacement, final boolean isEnabled) {
		if (isEnabled) {
			if (replacement == null) {
				return null;
			} else {
				return string.replace(this.tag, replacement);
			}
		} else {
			// if replacement is disabled falls through to here
			return null;
		}
	}

}
