/*
 * Checks ServiceTypeRequest, built from the config and a single string argument: its body size,
 * the header read back from its serialised bytes, and its equals, hashCode and toString. Both
 * tests use a default SLP config from before().
 */
package com.gallatix.commons.slp.messages;

import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ServiceTypeRequestTest
{
    private SLPConfig config;
    
    @Before
    public void before() throws Exception
    {
        Properties props = new Properties();
        props.setProperty("net.slp.enabled", "true");
        Set<String> errors = new HashSet<String>();
        PropertiesParser parser = new PropertiesParser(props, errors);
        config = new SLPConfig(parser);
    }

    @Test
    public void checkCtor() throws Exception
    {
        // The string argument is empty here, which gives the smallest body checked in these tests.
        ServiceTypeRequest request = new ServiceTypeRequest(config, "");
        Assert.assertNotNull(request);
        
        Assert.assertEquals(13, request.calcSize());
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        request.writeMessage(dos, false);
        byte[] ba = baos.toByteArray();
        
        // With the English locale this is 14 + 2 + 13 = 29 bytes.
        int msgSize = 14 + config.getLocale().getLanguage().length() + 13;
        Assert.assertEquals(msgSize, ba.length);
        
        ByteArrayInputStream bais = new ByteArrayInputStream(ba);
        DataInputStream dis = new DataInputStream(bais);
        SLPMessageHeader hdr = new SLPMessageHeader(config.getMTU());
        hdr.read(dis);
        
        // Function ID 9 is a service type request, and all three flags stay clear.
        Assert.assertEquals(9, hdr.getFunctionId());
        Assert.assertFalse(hdr.isOverflow());
        Assert.assertFalse(hdr.isMulticast());
        Assert.assertFalse(hdr.isFresh());
        Assert.assertEquals(msgSize, hdr.getSize());
        Assert.assertEquals(Locale.ENGLISH, hdr.getLocale());
    }
    
    @Test
    public void checkhashEqualsString() throws Exception
    {
        ServiceTypeRequest sd1 = new ServiceTypeRequest(config, "");
        ServiceTypeRequest sd2 = new ServiceTypeRequest(config, "");
        
        Assert.assertEquals(sd1.hashCode(), sd2.hashCode());
        Assert.assertTrue(sd1.equals(sd2));
        Assert.assertTrue(sd2.equals(sd1));
        Assert.assertTrue(sd1.equals(sd1));
        Assert.assertFalse(sd1.equals(null));
        Assert.assertFalse(sd1.equals("gobbledygook"));
        
        // Only the string argument differs from sd1, and that change must alter both equality and
        // the hash.
        sd2 = new ServiceTypeRequest(config, "acme");
        Assert.assertFalse(sd1.equals(sd2));
        Assert.assertNotEquals(sd1.hashCode(), sd2.hashCode());
        
        // toString must include the configured scope string, which ties the message text to
        // SLPConfig.getScopes().
        Assert.assertTrue(sd1.toString().contains(config.getScopes()));
    }

}
