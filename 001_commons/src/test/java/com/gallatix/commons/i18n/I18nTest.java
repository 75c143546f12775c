package com.gallatix.commons.i18n;

import com.gallatix.commons.Constants;

import java.util.Locale;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests for internationalized translator.
 */
public class I18nTest {
    /**
     * Holds the JVM-wide default locale from before this class ran, so afterClass can put it back
     * for later test classes.
     */
    private static Locale currentLocale;

    @BeforeClass
    public static void beforeClass() {
        // Note the current locale.
        // For some of the following tests we always need either English locale or Spanish
        // but some of the (multi-threaded) tests require a non-default locale (Spanish).
        // See the before() and after() test methods.
        currentLocale = Locale.getDefault();
        // Translators take the default locale when they are created (see withSpanishLocale), so
        // this must come before the first getTranslator call.
        Locale.setDefault(Locale.ENGLISH);
        // Start with an I18nTextFactory cache that has been cleared
        I18nTextFactory.clear();
    }

    @AfterClass
    public static void afterClass() {
        // Restore the default locale after the last test is run.
        Locale.setDefault(currentLocale);
        // Clear the cached translators.
        I18nTextFactory.clear();
    }

    @Before
    public void before() {
        // Restore the default locale before a test is run.
        Locale.setDefault(Locale.ENGLISH);
    }

    @After
    public void after() {
        // Restore the default locale after a test has run AND
        // Clear the cached translators after a test has run
        I18nTextFactory.clear();
        // The cache is cleared first because the same thread gets back the same cached translator.
        // Without the clear, a locale set by one test would carry into the next.
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void checkSameTranslatorOnSameThread() throws Exception {
        // Checks that the factory always returns the same object for the same baseName on the same thread.
        Translator tr1 = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");
        Translator tr2 = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");
        // On one thread the factory returns one instance per base name, so setLocale on tr1
        // changes what tr2 reports.
        Assert.assertEquals(tr1, tr2);

        // Not only equals() but the same object actually
        tr1.setLocale(Locale.GERMAN);
        Assert.assertEquals(Locale.GERMAN, tr2.getLocale());
    }

    @Test
    public void simple() throws Exception {
        Locale.setDefault(Locale.ENGLISH);

        // Check a simple (single parameter) error message we know we have in the resource bundle
        Translator tr = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");
        Assert.assertEquals("Missing property: dingsbum", tr.translate(Constants.ERROR_MISSING_PROPERTY_PREFIX, new Object[]{"dingsbum"}));
    }

    @Test
    public void badCtors() throws Exception {
        try {
            new I18nText(null, Locale.CANADA);
            Assert.fail("Allowed null basename");
        } catch (NullPointerException e) {
            // The message text is part of the contract, so changing the constructor's null check
            // wording fails this test.
            Assert.assertEquals("basename cannot be null", e.getMessage());
        }

        // A null locale means the default locale at the time of construction.
        I18nText i18n = new I18nText("com.gallatix.commons.Messages", null);
        Assert.assertEquals(Locale.getDefault(), i18n.getLocale());
    }

    @Test
    public void checkAllFourLangs() throws Exception {
        // Check the four supported languages
        Translator tr = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");

        // Start in English
        Assert.assertEquals(Locale.ENGLISH, tr.getLocale());
        // Only holds because before() sets the default to English and after() cleared the cached
        // translator.
        Assert.assertEquals("The buffer is empty.", tr.translate(Constants.BUFFER_UNDERFLOW));

        // French
        tr.setLocale(Locale.FRENCH);
        Assert.assertEquals("Le tampon est vide", tr.translate(Constants.BUFFER_UNDERFLOW));

        // German
        tr.setLocale(Locale.GERMAN);
        Assert.assertEquals("Der Puffer ist leer.", tr.translate(Constants.BUFFER_UNDERFLOW));

        // Spanish
        tr.setLocale(new Locale("es"));
        // Spanish has no Locale constant, so it is built from its language code here and below.
        Assert.assertEquals("El búfer está vacío", tr.translate(Constants.BUFFER_UNDERFLOW));
    }


    @Test
    public void englishOnGermanDefault() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        Translator tr = I18nTextFactory.getTranslator("com.gallatix.commons.Messages", Locale.ENGLISH);
        Assert.assertEquals("The buffer is empty.", tr.translate(Constants.BUFFER_UNDERFLOW));
    }


    @Test
    public void spanishOnEnglish() throws Exception {
        Translator tr = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");
        Locale locale = new Locale("es");
        tr.setLocale(locale);

        Assert.assertEquals(locale, tr.getLocale());
        // The argument is formatted into the translated text, not appended to it.
        Assert.assertEquals("Propiedad ausente: dingsbum", tr.translate(Constants.ERROR_MISSING_PROPERTY_PREFIX, new Object[]{"dingsbum"}));
    }

    @Test
    public void withSpanishLocale() throws Exception {
        Locale locale = new Locale("es");
        // Must be set before getTranslator, because the translator picks up the default locale
        // only when it is created.
        Locale.setDefault(locale);
        Assert.assertEquals(Locale.getDefault(), locale);

        Translator tr = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");
        Assert.assertEquals(locale, tr.getLocale());
        Assert.assertEquals("Propiedad ausente: dingsbum", tr.translate(Constants.ERROR_MISSING_PROPERTY_PREFIX, new Object[]{"dingsbum"}));
    }


    @Test
    public void getUnknownKey() throws Exception {
        // Just return whatever key is used to find the translation when it does not exist.
        Translator tr = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");
        Assert.assertEquals("Missing key", tr.translate("Missing key"));

        Locale locale = new Locale("es");
        tr.setLocale(locale);
        Assert.assertEquals("Missing key", tr.translate("Missing key"));

        tr.setLocale(Locale.GERMAN);
        Assert.assertEquals("Missing key", tr.translate("Missing key"));

        tr.setLocale(Locale.FRENCH);
        Assert.assertEquals("Missing key", tr.translate("Missing key"));
    }

    @Test
    public void unsupportedLocale() throws Exception {
        // Try to set an unsupported locale
        Translator tr = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");
        tr.setLocale(Locale.JAPAN);

        // getLocale reports the requested locale even when no bundle exists for it; only the text
        // falls back to English.
        Assert.assertEquals(Locale.JAPAN, tr.getLocale());
        // Default to English
        Assert.assertEquals("Missing property: dingsbum", tr.translate(Constants.ERROR_MISSING_PROPERTY_PREFIX, new Object[]{"dingsbum"}));
    }

    @Test
    public void unsupportedDefaultLocale() throws Exception {
        // Try to set an unsupported locale
        Locale.setDefault(Locale.JAPAN);
        Assert.assertEquals(Locale.JAPAN, Locale.getDefault());
        Translator tr = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");

        // With a default locale that has no bundle, the translator still keeps that locale and
        // answers in English.
        Assert.assertEquals(Locale.JAPAN, tr.getLocale());
        // Default to English
        Assert.assertEquals("Missing property: dingsbum", tr.translate(Constants.ERROR_MISSING_PROPERTY_PREFIX, new Object[]{"dingsbum"}));
    }


    @Test
    public void setMeaninglessLocale() throws Exception {
        // Try to set a meaningless locale
        Translator tr = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");
        Locale locale = new Locale("gobbledegook");
        tr.setLocale(locale);

        Assert.assertEquals(locale, tr.getLocale());
        // Default to English
        Assert.assertEquals("Missing property: dingsbum", tr.translate(Constants.ERROR_MISSING_PROPERTY_PREFIX, new Object[]{"dingsbum"}));
    }


    @Test
    public void onMeaninglessLocale() throws Exception {
        // Try to set a meaningless locale
        Locale locale = new Locale("gobbledegook");
        Locale.setDefault(locale);

        Translator tr = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");
        Assert.assertEquals(locale, Locale.getDefault());
        Assert.assertEquals(locale, tr.getLocale());
        // Default to English
        Assert.assertEquals("Missing property: dingsbum", tr.translate(Constants.ERROR_MISSING_PROPERTY_PREFIX, new Object[]{"dingsbum"}));
    }

    @Test
    public void emptyMessage() throws Exception {
        // Check that English works
        Translator tr = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");
        // In English this key translates to its own text, so the assertion compares the key with
        // itself.
        Assert.assertEquals(Constants.INVALID_BUFFER_SIZE, tr.translate(Constants.INVALID_BUFFER_SIZE));

        // Spanish
        Locale locale = new Locale("es");
        tr.setLocale(locale);
        Assert.assertEquals("El tamaño del búfer debe ser mayor que 0", tr.translate(Constants.INVALID_BUFFER_SIZE));

        // German
        tr.setLocale(Locale.GERMAN);
        Assert.assertEquals("Puffergröße muss größer 0 sein.", tr.translate(Constants.INVALID_BUFFER_SIZE));

        // French
        tr.setLocale(Locale.FRENCH);
        Assert.assertEquals("La taille du tampon doit être plus grand que 0", tr.translate(Constants.INVALID_BUFFER_SIZE));

        // Japanese
        tr.setLocale(Locale.JAPAN);
        // Default to English
        Assert.assertEquals(Constants.INVALID_BUFFER_SIZE, tr.translate(Constants.INVALID_BUFFER_SIZE));
    }

    @Test
    public void twoTranslatorsSameKey() throws Exception {
        // Create two translators using different properties files but the same key to look up
        Translator tr1 = I18nTextFactory.getTranslator("com.gallatix.commons.Messages", new Locale("es"));
        // Different base names give different translators even on the same thread.
        Translator tr2 = I18nTextFactory.getTranslator("com.test.something.Messages", Locale.FRENCH);

        Assert.assertNotSame(tr1, tr2);

        // Check the translations are as expected
        Assert.assertEquals("Propiedad ausente: dingsbum", tr1.translate(Constants.ERROR_MISSING_PROPERTY_PREFIX, new Object[]{"dingsbum"}));
        // For this base name and French, the expected result is the English message with its
        // argument filled in.
        Assert.assertEquals("Missing property: dingsbum", tr2.translate(Constants.ERROR_MISSING_PROPERTY_PREFIX, new Object[]{"dingsbum"}));
    }

    @Test
    public void twoTranslatorsOwnKeys() throws Exception {
        // Create two translators using different properties files using the own key
        Translator tr1 = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");
        Translator tr2 = I18nTextFactory.getTranslator("com.test.something.Messages");
        tr1.setLocale(new Locale("es"));
        tr2.setLocale(Locale.GERMAN);

        // Check the translations are as expected
        Assert.assertEquals("Propiedad ausente: dingsbum", tr1.translate(Constants.ERROR_MISSING_PROPERTY_PREFIX, new Object[]{"dingsbum"}));
        Assert.assertEquals("Kann nicht das Signatur-Element in der Lizenz finden.", tr2.translate("Cannot find Signature element in license.", new Object[]{"dingsbum"}));
    }

    @Test
    public void differentTranslatorsDifferentThreads() throws Exception {
        // Create two translators on two different threads using the same properties file.
        I18nTestThread thread1 = new I18nTestThread(Constants.ERROR_MISSING_PROPERTY_PREFIX, Locale.ENGLISH, "com.gallatix.commons.Messages");
        I18nTestThread thread2 = new I18nTestThread(Constants.ERROR_MISSING_PROPERTY_PREFIX, Locale.ENGLISH, "com.gallatix.commons.Messages");

        thread1.start();
        thread2.start();

        // Wait for them to return
        thread1.join();
        // join is required before reading the threads' fields; it also makes their writes visible
        // to this thread.
        thread2.join();

        // Check the translators are different
        Assert.assertNotSame(thread1.getTranslator(), thread2.getTranslator());
    }

    @Test
    public void parallelTranslators() throws Exception {
        Locale locale = new Locale("es");

        // Create two translators on two different threads using the same properties file
        // but different locales.
        I18nTestThread thread1 = new I18nTestThread(Constants.ERROR_MISSING_PROPERTY_PREFIX, Locale.ENGLISH, "com.gallatix.commons.Messages");
        I18nTestThread thread2 = new I18nTestThread(Constants.ERROR_MISSING_PROPERTY_PREFIX, locale, "com.gallatix.commons.Messages");

        thread1.start();
        thread2.start();

        // Wait for them to return
        thread1.join();
        // Both threads have finished here, so the locales checked below show whether one thread's
        // setLocale reached the other's translator.
        thread2.join();

        // Check the locales have not changed
        Assert.assertEquals(Locale.ENGLISH, thread1.getTranslator().getLocale());
        Assert.assertEquals(locale, thread2.getTranslator().getLocale());

        // Check the translations are as expected
        Assert.assertEquals("Propiedad ausente: {0}", thread2.getTranslation());
        Assert.assertEquals("Missing property: {0}", thread1.getTranslation());
    }


    @Test
    public void checkEqualsHash() throws Exception {
        I18nText i18n1 = new I18nText("com.gallatix.commons.Messages", Locale.ENGLISH);
        I18nText i18n2 = new I18nText("com.gallatix.commons.Messages", Locale.ENGLISH);

        Assert.assertTrue(i18n1.equals(i18n2));
        Assert.assertEquals(i18n1.hashCode(), i18n2.hashCode());

        // equals must return false for null rather than throw.
        Assert.assertFalse(i18n1.equals(null));

        i18n2 = new I18nText("com.gallatix.commons.Messages", Locale.FRENCH);

        Assert.assertFalse(i18n1.equals(i18n2));
        // Unequal hash codes are asserted, so hashCode must depend on the locale as well as on the
        // base name.
        Assert.assertNotEquals(i18n1.hashCode(), i18n2.hashCode());

        i18n2 = new I18nText("com.gallatix.uncommon.Messages", Locale.ENGLISH);
        Assert.assertFalse(i18n1.equals(i18n2));
        Assert.assertNotEquals(i18n1.hashCode(), i18n2.hashCode());

        Assert.assertFalse(i18n1.equals("Nothing"));
    }

    @Test
    public void checkNoBundle() throws Exception {
        I18nText i18n = new I18nText("com.some.where.else.Messages", Locale.ENGLISH);

        // Even with no bundle for this base name, the English message is expected, formatted with
        // its argument.
        Assert.assertEquals("Missing property: dingsbum", i18n.translate(Constants.ERROR_MISSING_PROPERTY_PREFIX, new Object[]{"dingsbum"}));
    }
}
