package com.gallatix.commons.i18n;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton for the creation of {@link Translator}.<br><br>
 *
 * <b>Note:</b> This class keeps {@link Translator} classes locally per thread, so when threads are done with the translation,
 * they must reset the cached translators by calling {@link #reset()}
 * <i>Failing to do so can create memory leaks!.</i>
 */

public final class I18nTextFactory {
	/**
	 * One instance holds a separate translator cache for each thread.
	 */
	private static final I18nTextFactory INSTANE = new I18nTextFactory();

	private static final Logger LOGGER = LoggerFactory.getLogger(I18nTextFactory.class);

	private ThreadLocal<Map<String, Translator>> translators;

	/**
	 * Gets the translator.
	 *
	 * @param baseName the base name
	 * @param locale the locale
	 * @return the translator
	 */
	public static Translator getTranslator(final String baseName, final Locale locale) {
		return INSTANE.getI18nText(baseName, locale);
	}

	/**
	 * Gets the translator.
	 *
	 * @param baseName the base name
	 * @return the translator
	 */
	public static Translator getTranslator(final String baseName) {
		// The default locale is read at each call, so a change to the JVM default takes effect on
		// the next lookup.
		return INSTANE.getI18nText(baseName, Locale.getDefault());
	}

	/**
	 * Clears all the cached translators , once they are cleared they will be recreated whenever they are request.
	 */
	public static void clear() {
		INSTANE.reset();
	}

	/**
	 * Instantiates a new translator.
	 * <p>
	 * The {@link ResourceBundle} with the keys to translate is assumed to be present in the root of the classpath.
	 * <p>
	 * The parameter baseName maps to the name of the {@link ResourceBundle}<br>
	 * baseName + "_de.properties" --&gt; translations for german locale.<br>
	 * baseName + "_us.properties" --&gt; translations for english locale<br>
	 * baseName + "_gb.properties" --&gt; translations for great britain locale<br>
	 * <p>
	 *
	 * <strong>Note: If a locale value is not available , either the default locale will be set if
	 * available or the base name file will be searched<strong>
	 * <p>
	 *
	 * @param baseName the name of all the {@link ResourceBundle}s , may not be null
	 * @param locale the locale
	 * @return the i18n text
	 */
	private Translator getI18nText(final String baseName, final Locale locale) {
		final Map<String, Translator> translatorMap = translators.get();
		// The key uses the locale's display name, which is rendered in the default locale. For
		// example "messages-German (Germany)".
		final String key = baseName + '-' + locale.getDisplayName();
		Translator translator = translatorMap.get(key);

		// Cached translators are shared by all callers on the same thread. A setLocale on one of
		// them changes what later lookups with the original key return.
		if (translator == null) {
			translator = new I18nText(baseName, locale);
			translatorMap.put(key, translator);
			LOGGER.debug("Created Translator {}", translator);
		}

		return translator;
	}

	/**
	 * Clears all the cached translators.
	 */
	public void reset() {
		// This replaces the ThreadLocal itself, so every thread's cache is dropped and rebuilt on
		// demand, not just the calling thread's cache.
		initThreadLocal();
	}

	private I18nTextFactory() {
		initThreadLocal();
	}

	private void initThreadLocal() {
		// Each thread gets its own HashMap on first access, so the map itself needs no locking.
		translators = new ThreadLocal<Map<String, Translator>>() {
			@Override
			protected Map<String, Translator> initialValue() {
				return new HashMap<>();
			}
		};
	}
}
