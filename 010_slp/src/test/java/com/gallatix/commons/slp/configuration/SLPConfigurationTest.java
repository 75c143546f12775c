/*
 * Checks how SLPConfig reads SLP settings through PropertiesParser: the default values, loading
 * keys for security, and validation failures. Failures are collected into a shared error set
 * instead of being thrown, so each test asserts on the size and text of that set. The fixture sets
 * net.slp.enabled before every test, and after() clears both the properties and the errors. The
 * parser holds the same Properties instance, so properties a test sets after before() still take
 * effect when SLPConfig is constructed.
 */
package com.gallatix.commons.slp.configuration;

import com.gallatix.commons.properties.PropertiesParser;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SLPConfigurationTest
{
    private Properties           props ;
    private PropertiesParser     parser;
    private Set<String>          errors;

    @Before
    public void before()
    throws Exception
    {
        props  = new Properties();
        errors = new HashSet   <String>();

        props.setProperty("net.slp.enabled", "true");

        parser = new PropertiesParser(props, errors); 
    }

    @After
    public void after()
    throws Exception
    {
        props .clear();
        errors.clear();
    }

    @Test
    public void checkNoSec()
    throws Exception
    {
        // With only net.slp.enabled set, every other value falls back to its default, and with
        // security off both key lookups return null.
        SLPConfig config = new SLPConfig(parser);

        Assert.assertTrue     (errors.isEmpty   ());
        Assert.assertFalse    (config.isSecurityEnabled());
        Assert.assertEquals   ("en", config.getLocale().getLanguage());
        Assert.assertFalse    (config.getDaAddresses().isEmpty());
        Assert.assertEquals   (SLPConfigConstants.DA_ADDRESSES_DEFAULT, config.getDaAddresses().get(0));
        Assert.assertEquals   (15000, config.getMcastMaxWait());
        Assert.assertEquals   ("DEFAULT", config.getScopes());
        Assert.assertEquals   (1400, config.getMTU());

        // Both timeout lists default to five entries of 3000.
        int[] defs  = {3000, 3000, 3000, 3000, 3000};
        Assert.assertArrayEquals(defs, config.getMcastTimeouts   ());
        Assert.assertArrayEquals(defs, config.getDatagramTimeouts());
        Assert.assertNull       (config.getPrivateKey("ADDC_Security"));
        Assert.assertNull       (config.getPublicKey ("ADDC_Security"));
    }

    @Test
    public void checkSec()
    throws Exception
    {
        props.setProperty("net.slp.securityEnabled", "true");
        props.setProperty("net.slp.privateKey."    , "classpath:private.pem");
        props.setProperty("net.slp.privateKey.passwd", "changeme");
        props.setProperty("net.slp.publicKey."     , "classpath:public.pem");

        SLPConfig config = new SLPConfig(parser);

        Assert.assertTrue   (errors.isEmpty());
        Assert.assertTrue   (config.isSecurityEnabled());
        // Keys are looked up by SPI name: an unknown name returns null, and asking again for the
        // known name still returns a key.
        Assert.assertNotNull(config.getPrivateKey("ADDC_Security"));
        Assert.assertNull   (config.getPrivateKey("gobbledegook"));
        Assert.assertNotNull(config.getPrivateKey("ADDC_Security"));

        Assert.assertNotNull(config.getPublicKey("ADDC_Security"));
        Assert.assertNull   (config.getPublicKey("gobbledegook"));
        Assert.assertNotNull(config.getPublicKey("ADDC_Security"));

        // The SPI comes out as "ADDC_Security" even though none of the property values set here
        // contain that text.
        Assert.assertEquals ("ADDC_Security", config.getSPI());

        Assert.assertEquals ("en", config.getLocale().getLanguage());
        Assert.assertFalse  (config.getDaAddresses().isEmpty());
        Assert.assertEquals (SLPConfigConstants.DA_ADDRESSES_DEFAULT, config.getDaAddresses().get(0));
        Assert.assertEquals (15000, config.getMcastMaxWait());
        Assert.assertEquals ("DEFAULT", config.getScopes());
        Assert.assertEquals (1400, config.getMTU());

        int[] defs  = {3000, 3000, 3000, 3000, 3000};
        Assert.assertArrayEquals(defs, config.getMcastTimeouts   ());
        Assert.assertArrayEquals(defs, config.getDatagramTimeouts());
    }

    @Test
    public void checkSecEncryptedKeys()
    throws Exception
    {
        // The same key encrypted with PBES2 (AES, OpenSSL 3's default) and with PBE-SHA1-3DES.
        props.setProperty("net.slp.securityEnabled", "true");
        props.setProperty("net.slp.privateKey.passwd", "changeme");
        props.setProperty("net.slp.publicKey."     , "classpath:public.pem");
        // Each pass loads a differently encrypted private key with the same password. Errors are
        // not cleared between passes, so the zero-size check covers both loads together, and the
        // failure message names the PEM along with the errors collected.
        for (String pem : new String[] {"classpath:private-aes.pem", "classpath:private-3des.pem"})
        {
            props.setProperty("net.slp.privateKey.", pem);
            SLPConfig config = new SLPConfig(parser);
            Assert.assertEquals (pem + ": " + errors, 0, errors.size());
            Assert.assertNotNull(config.getPrivateKey("ADDC_Security"));
        }
    }

    @Test
    public void checkSecNoKeys()
    throws Exception
    {
        // Turning security on without any key properties yields exactly three errors, one for each
        // missing key or password setting.
        props.setProperty("net.slp.securityEnabled", "true");

        new SLPConfig(parser);

        Assert.assertFalse  (errors.isEmpty());
        Assert.assertEquals (3, errors.size ());
        Assert.assertTrue   (errors.toString().contains("net.slp.privateKey."));
        Assert.assertTrue   (errors.toString().contains("net.slp.privateKey.passwd"));
        Assert.assertTrue   (errors.toString().contains("net.slp.publicKey."));
    }

    @Test
    public void checkBadMTU()
    throws Exception
    {
        // A non-numeric MTU produces a single "could not be parsed" error.
        props.setProperty("net.slp.MTU", "gobbledegook");

        // Alpha is not integer
        new SLPConfig(parser);

        Assert.assertFalse  (errors.isEmpty());
        Assert.assertEquals (1, errors.size ());
        Assert.assertTrue   (errors.toString().contains("net.slp.MTU"));
        Assert.assertTrue   (errors.toString().contains("could not be parsed"));

        // Below the minimum of 68
        errors.clear();
        // Both 0 and 32 fall below the minimum and each produces one error, while 68 passes, which
        // shows the bound is inclusive.
        props.setProperty("net.slp.MTU", "0");
        new SLPConfig(parser);

        Assert.assertFalse  (errors.isEmpty());
        Assert.assertEquals (1, errors.size ());
        Assert.assertTrue   (errors.toString().contains("net.slp.MTU"));
        Assert.assertTrue   (errors.toString().contains("is not >= 68"));

        // Below the minimum of 68
        errors.clear();
        props.setProperty("net.slp.MTU", "32");
        new SLPConfig(parser);

        Assert.assertFalse  (errors.isEmpty());
        Assert.assertEquals (1, errors.size ());
        Assert.assertTrue   (errors.toString().contains("net.slp.MTU"));
        Assert.assertTrue   (errors.toString().contains("is not >= 68"));

        // Exactly the minimum is accepted
        errors.clear();
        props.setProperty("net.slp.MTU", "68");
        new SLPConfig(parser);
        
        Assert.assertTrue    (errors.isEmpty());
    }

    @Test
    public void checkBadTimeouts()
    throws Exception
    {
        // Each comma-separated entry is checked on its own: 236 fails the 500 minimum, and "BOO!"
        // is reported with its leading space, so entries are quoted without trimming. The value
        // 500 is accepted, which leaves exactly two errors.
        String timeouts = "236, 3000, BOO!, 3000, 500";

        props.setProperty("net.slp.datagramTimeouts", timeouts);
        new SLPConfig(parser);
        
        Assert.assertFalse  (errors.isEmpty());
        Assert.assertEquals (2, errors.size ());
        Assert.assertTrue   (errors.toString().contains("Timeouts must be >= 500 (236)"));
        Assert.assertTrue   (errors.toString().contains("Invalid timeout ( BOO!)"));
    }
}
