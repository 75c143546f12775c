/*
 * Checks ServiceDeregistration built from a ServiceURL: the body size it reports, the length and
 * header of its serialised form, and its equals, hashCode and toString behaviour. The ServiceURL
 * is created in before() with 10 as its third argument and is shared by both tests. The hash test
 * replaces it to build an unequal message.
 */
package com.gallatix.commons.slp.messages;

import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.slp.ServiceURL;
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

public class ServiceDeregistrationTest
{
    private SLPConfig config;
    private ServiceURL url;
    
    @Before
    public void before() throws Exception
    {
        Properties props = new Properties();
        props.setProperty("net.slp.enabled", "true");
        Set<String> errors = new HashSet<String>();
        PropertiesParser parser = new PropertiesParser(props, errors);
        config = new SLPConfig(parser);
        // The third argument is 10 here and 1000 for the second URL built in the hash test.
        url = new ServiceURL(config, "service:jmx:jmxmp://vulcan:5678", 10);
    }
    
    @Test
    public void checkCtor() throws Exception
    {
        ServiceDeregistration request = new ServiceDeregistration(config, url);
        Assert.assertNotNull(request);
        
        // 48 is the body only, so a change to how the URL or its fields are encoded shows up here
        // first.
        Assert.assertEquals(48, request.calcSize());
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        request.writeMessage(dos, false);
        byte[] ba = baos.toByteArray();
        
        // With an English locale this is 14 + 2 + 48 = 64 bytes.
        int msgSize = 14 + config.getLocale().getLanguage().length() + 48;
        Assert.assertEquals(msgSize, ba.length);
        
        ByteArrayInputStream bais = new ByteArrayInputStream(ba);
        DataInputStream dis = new DataInputStream(bais);
        SLPMessageHeader hdr = new SLPMessageHeader(config.getMTU());
        hdr.read(dis);
        
        // Function ID 4 marks a deregistration, and unlike a registration its fresh flag stays
        // clear.
        Assert.assertEquals(4, hdr.getFunctionId());
        Assert.assertFalse(hdr.isOverflow());
        Assert.assertFalse(hdr.isMulticast());
        Assert.assertFalse(hdr.isFresh());
        Assert.assertEquals(msgSize, hdr.getSize());
        Assert.assertEquals(Locale.ENGLISH, hdr.getLocale());
    }
    
    @Test
    public void checkhashEqualsString() throws Exception
    {
        ServiceDeregistration sd1 = new ServiceDeregistration(config, url);
        ServiceDeregistration sd2 = new ServiceDeregistration(config, url);
        
        Assert.assertEquals(sd1.hashCode(), sd2.hashCode());
        Assert.assertTrue(sd1.equals(sd2));
        Assert.assertTrue(sd2.equals(sd1));
        Assert.assertTrue(sd1.equals(sd1));
        Assert.assertFalse(sd1.equals(null));
        Assert.assertFalse(sd1.equals("gobbledygook"));
        
        // Both the port and the third argument differ, so this test cannot tell which of the two
        // drives inequality.
        url = new ServiceURL(config, "service:jmx:jmxmp://vulcan:5679", 1000);
        sd2 = new ServiceDeregistration(config, url);
        Assert.assertFalse(sd1.equals(sd2));
        // Unequal objects are not required to hash differently, so this assertion depends on the
        // hash of these particular values.
        Assert.assertNotEquals(sd1.hashCode(), sd2.hashCode());
        
        Assert.assertTrue(sd1.toString().contains("service:jmx:jmxmp://vulcan:5678"));
    }
}
