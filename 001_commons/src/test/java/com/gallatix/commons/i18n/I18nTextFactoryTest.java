package com.gallatix.commons.i18n;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests for internationalized translator.
 */
public class I18nTextFactoryTest {
    @Test
    public void happyPath() throws Exception {
        // A one-step walk in the park if the resource bundle is found
        Translator trans = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");
        Assert.assertNotNull(trans);
        // The class is compared exactly, so a subclass or wrapper returned by the factory would
        // fail.
        Assert.assertEquals(I18nText.class, trans.getClass());
    }

    @Test
    public void unhappyPath() throws Exception {
        // We expect a null bundle when it cannot be found so we
        // will create an Ad hoc translator using a null bundle..
        // It won't do any translations, and just return the key
        // but that's a good compromise at least we will not fail.
        Translator trans = I18nTextFactory.getTranslator("unknown");
        Assert.assertNotNull(trans);
        // A base name with no bundle gives the same class as one that is found.
        Assert.assertEquals(I18nText.class, trans.getClass());
    }
}
