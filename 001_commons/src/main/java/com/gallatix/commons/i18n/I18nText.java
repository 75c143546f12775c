package com.gallatix.commons.i18n;

import com.gallatix.commons.Mutex;
import com.gallatix.commons.annotation.CoberturaIgnore;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

/**
 * Use this class to translate a key to text with the help of resource bundles.
 */
public class I18nText implements Translator {
	private ResourceBundle bundle;

	private Locale locale;

	private final String baseName;

	private final Mutex lock = new Mutex();

	/**
	 * Marks the {@link String} as text to translate. This methods does not do anything.
	 * It only serves to signal "this text has to be translated"
	 * <p>
	 * The main purpose for this method is to allow using tools that go through the
	 * code finding andmapping the keys to translate in to the localized resource files automatically.
	 * <p>
	 * Use from within your code like:
	 * <code>
	 * String key = I18nText.markKey("this text is to be translated");
	 * </code>
	 *
	 * @param key the key
	 * @return the key to be translated
	 */
	public static String markKey(final String key) {
		return key;
	}

	/**
	 * Instantiates a new translator. Do not call directly. You have to use {@link I18nTextFactory} to retrieve translators
	 * <p>
	 * The {@link ResourceBundle} with the keys to translate is assumed to be present in the root of the classpath.
	 * <p>
	 * The parameter baseName maps to the name of the {@link ResourceBundle}<br>
	 * baseName + "_de.properties" --&gt; translations for german locale.<br>
	 * baseName + "_us.properties" --&gt; translations for english locale<br>
	 * baseName + "_gb.properties" --&gt; translations for great britain locale<br>
	 * <p>
	 *
	 * <strong>Note: If a locale value is not available the base name file will be searched<strong>
	 * <p>
	 *
	 * @param baseName the name of all the {@link ResourceBundle}s , may not be null
	 * @param locale the locale
	 */
	I18nText(final String baseName, final Locale locale) {
		// Blank names are rejected as well as null ones, both with NullPointerException.
		if (StringUtils.isBlank(baseName)) {
			throw new NullPointerException("basename cannot be null");
		}

		this.baseName = baseName;

		// After construction the locale is never null, because the JVM default stands in for a
		// null argument.
		if (locale == null) {
			this.locale = Locale.getDefault();
		} else {
			this.locale = locale;
		}

		try {
			// If no bundle is found, bundle stays null and translate() returns every key
			// unchanged.
			bundle = ResourceBundle.getBundle(this.baseName, this.locale);
		} catch (final MissingResourceException e) {
			// no bundle: keys are returned untranslated
		}
	}

	@Override
	public String translate(final String key) {
		synchronized (lock) {
			String translation = key;

			// A key mapped to an empty or whitespace value also falls back to the key itself.
			if (bundle != null) {
				try {
					translation = bundle.getString(key);
				} catch (final MissingResourceException e) {
					// unknown key: fall back to the key itself
				}

				if (StringUtils.isBlank(translation)) {
					translation = key;
				}
			}

			return translation;
		}
	}

	@Override
	public String translate(final String messageKey, final Object... params) {
		// The key is used as the pattern when there is no translation, so MessageFormat rules
		// still apply to it. For example "{0} cats" with 3 gives "3 cats", and single quotes act
		// as quoting characters.
		return MessageFormat.format(translate(messageKey), params);
	}

	@Override
	public Translator setLocale(final Locale locale) {
		synchronized (lock) {
			// The bundle is reloaded only when the locale really changes. If the new locale has no
			// bundle, the locale field changes but the previous bundle stays in use.
			if (!getLocale().equals(locale)) {
				this.locale = locale;

				try {
					bundle = ResourceBundle.getBundle(baseName, this.locale);
				} catch (final MissingResourceException e) {
					// keep the previous bundle
				}
			}
		}

		return this;
	}

	@Override
	public Locale getLocale() {
		synchronized (lock) {
			return locale;
		}
	}

	/**
	 * Equality and hash depend on locale, which setLocale can change. An instance's hash can
	 * therefore change after it has been stored in a hash-based collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + baseName.hashCode();
		result = prime * result + locale.hashCode();

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// instanceof also accepts subclasses of I18nText.
		if (!(obj instanceof I18nText)) {
			return false;
		}

		final I18nText other = (I18nText) obj;

		if (!baseName.equals(other.baseName)) {
			return false;
		}

		if (!locale.equals(other.locale)) {
			return false;
		}

		return true;
	}

	@CoberturaIgnore
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("I18nText [baseName=");
		builder.append(baseName);
		builder.append(", locale=");
		builder.append(locale);
		builder.append(']');
		return builder.toString();
	}
}
