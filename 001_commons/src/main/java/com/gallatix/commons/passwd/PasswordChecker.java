package com.gallatix.commons.passwd;

import com.gallatix.commons.Constants;
import com.gallatix.commons.i18n.I18nTextFactory;

import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads passwords from properties, decrypting {@link Constants#ENC_PREFIX} values. Problems are
 * added as translated messages to the errors set, never thrown.
 */
public class PasswordChecker {
	private static final Logger LOGGER = LoggerFactory.getLogger(PasswordChecker.class);

	private final Properties properties;

	private final Set<String> errors;

	private final PasswordEncryptor encryptor = new PasswordEncryptor();

	/**
	 * @param properties the properties holding the passwords
	 * @param errors set to which errors are added; a new set is used when null
	 */
	public PasswordChecker(final Properties properties, final Set<String> errors) {
		this.properties = properties;
		this.errors = errors == null ? new HashSet<String>() : errors;
	}

	/**
	 * Reads a required password.
	 *
	 * @param key the property name
	 * @return the clear password, wrapping null if missing or not decipherable
	 */
	public Password getClearPassword(final String key) {
		return getClearPassword(key, true);
	}

	/**
	 * Reads a password.
	 *
	 * @param key the property name
	 * @param required whether a missing or blank value is an error
	 * @return the clear password, wrapping null if missing or not decipherable
	 */
	public Password getClearPassword(final String key, final boolean required) {
		final String value = properties.getProperty(key);

		if (StringUtils.isBlank(value)) {
			if (required) {
				errors.add(translate(Constants.ERROR_MISSING_PROPERTY_PREFIX, key));
			}
			return new Password(null);
		}

		if (value.startsWith(Constants.ENC_PREFIX)) {
			try {
				return new Password(encryptor.decrypt(value));
			} catch (final GeneralSecurityException e) {
				LOGGER.debug("Cannot decrypt {}", key, e);
				errors.add(translate(Constants.ERROR_PASSWORD_CAN_NOT_BE_DECRYPTED, value));
				return new Password(null);
			}
		}

		LOGGER.warn(translate(Constants.WARNING_PLAIN_TEXT_PASSWORD, key));
		return new Password(value);
	}

	private static String translate(final String key, final Object... params) {
		return I18nTextFactory.getTranslator(Constants.BASENAME).translate(key, params);
	}
}
