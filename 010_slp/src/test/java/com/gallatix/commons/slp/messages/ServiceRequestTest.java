/*
 * Tests ServiceRequest, built from a ServiceType and a third string argument (here "*"). It checks
 * the body size, the serialised length, the header contents, and equals, hashCode and toString.
 * Each test starts from the default SLP config made in before(). The hash test replaces the
 * ServiceType field to build an unequal request.
 */
package com.gallatix.commons.slp.messages;

import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.slp.ServiceType;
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

public class ServiceRequestTest
{
    private SLPConfig config;
    private ServiceType type;
    
    @Before
    public void before() throws Exception
    {
        Properties props = new Properties();
        props.setProperty("net.slp.enabled", "true");
        Set<String> errors = new HashSet<String>();
        PropertiesParser parser = new PropertiesParser(props, errors);
        config = new SLPConfig(parser);
        type = new ServiceType("service:jmx:jmxmp");
    }
    
    @Test
    public void checkCtor() throws Exception
    {
        ServiceRequest request = new ServiceRequest(config, type, "*");
        Assert.assertNotNull(request);
        
        // 35 is the body only, so changing the type string or the third argument changes it.
        Assert.assertEquals(35, request.calcSize());
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        request.writeMessage(dos, false);
        byte[] ba = baos.toByteArray();
        
        // With English this is 14 + 2 + 35 = 51 bytes.
        int msgSize = 14 + config.getLocale().getLanguage().length() + 35;
        Assert.assertEquals(msgSize, ba.length);
        
        ByteArrayInputStream bais = new ByteArrayInputStream(ba);
        DataInputStream dis = new DataInputStream(bais);
        SLPMessageHeader hdr = new SLPMessageHeader(config.getMTU());
        hdr.read(dis);
        
        // Function ID 1 is a service request, and no header flags are set.
        Assert.assertEquals(1, hdr.getFunctionId());
        Assert.assertFalse(hdr.isOverflow());
        Assert.assertFalse(hdr.isMulticast());
        Assert.assertFalse(hdr.isFresh());
        Assert.assertEquals(msgSize, hdr.getSize());
        Assert.assertEquals(Locale.ENGLISH, hdr.getLocale());
    }
    
    @Test
    public void checkhashEqualsString() throws Exception
    {
        ServiceRequest sd1 = new ServiceRequest(config, type, "*");
        ServiceRequest sd2 = new ServiceRequest(config, type, "*");
        
        Assert.assertEquals(sd1.hashCode(), sd2.hashCode());
        Assert.assertTrue(sd1.equals(sd2));
        Assert.assertTrue(sd2.equals(sd1));
        Assert.assertTrue(sd1.equals(sd1));
        Assert.assertFalse(sd1.equals(null));
        Assert.assertFalse(sd1.equals("gobbledygook"));
        
        // A different type string with a trailing colon; the third argument stays "*", so only the
        // type differs from sd1.
        type = new ServiceType("service:jmx:rmi:");
        sd2 = new ServiceRequest(config, type, "*");
        Assert.assertFalse(sd1.equals(sd2));
        Assert.assertNotEquals(sd1.hashCode(), sd2.hashCode());
        
        // The type string must appear in the toString output.
        Assert.assertTrue(sd1.toString().contains("service:jmx:jmxmp"));
    }
}
