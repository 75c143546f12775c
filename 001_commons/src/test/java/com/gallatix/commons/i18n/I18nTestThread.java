package com.gallatix.commons.i18n;

import java.util.Locale;

/**
 * Runs parallel tests that are used check multi-threaded locale localization.
 */
public class I18nTestThread extends Thread {
    /**
     * Set only by run on the worker thread; callers read them after join. They are null if the
     * thread was never started.
     */
    private final String keyToCheck;
    private final Locale locale;
    private final String baseName;
    private String translation;
    private Translator translator;

    public I18nTestThread(String keyToCheck, Locale locale, String baseName) {
        super();
        this.keyToCheck = keyToCheck;
        this.locale = locale;
        this.baseName = baseName;
    }

    @Override
    public void run() {
        // Create a translator with the provided base name. Use it to translate the
        // key provided. Return translation for key as the result of this thread.
        this.translator = I18nTextFactory.getTranslator(baseName);
        this.translator.setLocale(this.locale);
        this.translation = this.translator.translate(this.keyToCheck);
    }

    public String getTranslation() {
        return this.translation;
    }

    public Translator getTranslator() {
        return this.translator;
    }
}
