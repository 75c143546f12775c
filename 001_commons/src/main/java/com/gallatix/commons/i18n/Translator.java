package com.gallatix.commons.i18n;

import java.util.Locale;

/**
 * Translates a text key to the equivalent value based on a locale.
 */
public interface Translator {
	/**
	 * Gets the value for the specified key (messageKey). If the key is does not exists
	 * the key is also returned.
	 * <p>
	 * Method is thread safe.
	 *
	 * @param messageKey the key to translate
	 * @return the translation if available
	 */
	String translate(String messageKey);

	/**
	 * Gets the value for the specified key (messageKey). If the key is does not exists
	 * the key is also returned.
	 * <p>
	 * Method is thread safe.<br>
	 * <b>Note:</b> The translation for the key is considered to be a pattern as used by {@link java.text.MessageFormat}.
	 * <code>Example:</code><br>
	 * For the key <code>my.key</code> and the parameters <code>3, 2</code> we can have following translation key:<br>
	 * <code>my.key=I found &#123;0&#125; cats and &#123;1&#125; dogs </code>
	 * <p>
	 * The returned message would be: <code>I found 3 cats and 2 dogs</code>
	 *
	 * @param messageKey the message key
	 * @param arguments the arguments
	 * @return the translation
	 */
	String translate(String messageKey, Object... arguments);

	/**
	 * Set the locale and forces getting the translations again.
	 * <p>
	 * Method is thread safe.
	 *
	 * @param locale the locale
	 * @return the translator
	 */
	Translator setLocale(Locale locale);

	/**
	 * Gets the locale.
	 * <p>
	 * Method is thread safe.
	 *
	 * @return the locale
	 */
	Locale getLocale();
}
