/*
 * Checks that an AttributeRequest built from a test SLPConfig, a service URL string and a
 * comma-separated tag list reports the expected body size and serialises to a header plus that
 * body. It then parses the written bytes back into an SLPMessageHeader and checks the function ID,
 * flags, size and locale. A second test checks the equals, hashCode and toString contract. Each
 * test gets a fresh config from before().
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

public class AttributeRequestTest
{
    /**
     * Rebuilt before every test from properties that only turn SLP on, so both tests see the same
     * default locale and MTU.
     */
    private SLPConfig config;
    private String url;
    
    @Before
    public void before() throws Exception
    {
        Properties props = new Properties();
        props.setProperty("net.slp.enabled", "true");
        Set<String> errors = new HashSet<String>();
        PropertiesParser parser = new PropertiesParser(props, errors);
        config = new SLPConfig(parser);
        url = "service:jmx:jmxmp://vulcan:5678";
    }
    
    @Test
    public void checkCtor() throws Exception
    {
        AttributeRequest request = new AttributeRequest(config, url, "dummy,dumb,dumber");
        Assert.assertNotNull(request);
        
        // Body size only, without the header; the serialised length checked below adds the header
        // on top of this value.
        Assert.assertEquals(65, request.calcSize());
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        request.writeMessage(dos, false);
        byte[] ba = baos.toByteArray();
        
        // The header is 14 fixed bytes plus the language tag, so with the English locale these
        // tests expect, the message is 14 + 2 + 65 = 81 bytes.
        int msgSize = 14 + config.getLocale().getLanguage().length() + 65;
        Assert.assertEquals(msgSize, ba.length);
        
        ByteArrayInputStream bais = new ByteArrayInputStream(ba);
        DataInputStream dis = new DataInputStream(bais);
        SLPMessageHeader hdr = new SLPMessageHeader(config.getMTU());
        hdr.read(dis);
        
        // 6 is the SLP function ID for an attribute request, and none of the three header flags is
        // set for this message.
        Assert.assertEquals(6, hdr.getFunctionId());
        Assert.assertFalse(hdr.isOverflow());
        Assert.assertFalse(hdr.isMulticast());
        Assert.assertFalse(hdr.isFresh());
        Assert.assertEquals(msgSize, hdr.getSize());
        Assert.assertEquals(Locale.ENGLISH, hdr.getLocale());
    }
    
    @Test
    public void checkhashEqualsString() throws Exception
    {
        AttributeRequest ar1 = new AttributeRequest(config, url, "dummy,dumb,dumber");
        AttributeRequest ar2 = new AttributeRequest(config, url, "dummy,dumb,dumber");
        
        Assert.assertEquals(ar1.hashCode(), ar2.hashCode());
        Assert.assertTrue(ar1.equals(ar2));
        Assert.assertTrue(ar2.equals(ar1));
        Assert.assertTrue(ar1.equals(ar1));
        Assert.assertFalse(ar1.equals(null));
        Assert.assertFalse(ar1.equals("gobbledygook"));
        
        // Only the tag list differs from ar1, which is enough to break equality.
        ar2 = new AttributeRequest(config, url, "dumb,dumber");
        Assert.assertFalse(ar1.equals(ar2));
        
        Assert.assertTrue(ar1.toString().contains("dumb"));
        Assert.assertFalse(ar2.toString().contains("dummy"));
    }
}
