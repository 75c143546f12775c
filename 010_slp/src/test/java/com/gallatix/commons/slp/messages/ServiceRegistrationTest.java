/*
 * Verifies ServiceRegistration, which carries a ServiceURL and a list of ServiceLocationAttribute
 * objects, each holding AttributeValue entries. The tests build a one-attribute list and call
 * sign() before sizing and writing. They then read the output back through SLPMessageHeader. One
 * test repeats this with security properties set, to check that the header and the total length
 * still agree. The fields keep the Properties, parser and error set so that a test can change
 * settings and build a new SLPConfig from them.
 */
package com.gallatix.commons.slp.messages;

import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.slp.AttributeValue;
import com.gallatix.commons.slp.ServiceLocationAttribute;
import com.gallatix.commons.slp.ServiceURL;
import com.gallatix.commons.slp.StringAttributeValue;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ServiceRegistrationTest
{
    private SLPConfig config;
    private ServiceURL url;
    /**
     * Passed to the PropertiesParser and kept as a field so the secured test can clear it before
     * reconfiguring.
     */
    private Set<String> errors;
    private PropertiesParser parser;
    /**
     * Kept so a test can add properties after before() has run.
     */
    private Properties props;
    
    @Before
    public void before() throws Exception
    {
        props = new Properties();
        props.setProperty("net.slp.enabled", "true");
        errors = new HashSet<String>();
        parser = new PropertiesParser(props, errors);
        config = new SLPConfig(parser);
        url = new ServiceURL(config, "service:jmx:jmxmp://vulcan:5678", 10);
    }
    
    @Test
    public void checkCtor() throws Exception
    {
        List<ServiceLocationAttribute> attrs = new ArrayList<ServiceLocationAttribute>();
        List<AttributeValue<?>> av = new ArrayList<AttributeValue<?>>();
        // One string value under one attribute; the expected size of 92 depends on these exact
        // names and values.
        av.add(new StringAttributeValue("GobbleDeGook"));
        attrs.add(new ServiceLocationAttribute("AgentName", av));
        ServiceRegistration request = new ServiceRegistration(config, url, attrs);
        Assert.assertNotNull(request);
        // sign() runs before calcSize and writeMessage in both constructor tests, so the sizes
        // checked are those of the message after signing.
        request.sign();
        
        Assert.assertEquals(92, request.calcSize());
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        request.writeMessage(dos, false);
        byte[] ba = baos.toByteArray();
        
        // With English this is 14 + 2 + 92 = 108 bytes.
        int msgSize = 14 + config.getLocale().getLanguage().length() + 92;
        Assert.assertEquals(msgSize, ba.length);
        
        ByteArrayInputStream bais = new ByteArrayInputStream(ba);
        DataInputStream dis = new DataInputStream(bais);
        SLPMessageHeader hdr = new SLPMessageHeader(config.getMTU());
        hdr.read(dis);
        
        // Function ID 3 is a registration, and it is the only message type in these tests whose
        // header has the fresh flag set.
        Assert.assertEquals(3, hdr.getFunctionId());
        Assert.assertFalse(hdr.isOverflow());
        Assert.assertFalse(hdr.isMulticast());
        Assert.assertTrue(hdr.isFresh());
        Assert.assertEquals(msgSize, hdr.getSize());
        Assert.assertEquals(Locale.ENGLISH, hdr.getLocale());
    }
    
    @Test
    public void checkCtorSecured() throws Exception
    {
        // Security settings are added to the same Properties object the parser was built on, and
        // then a new SLPConfig replaces the one made in before().
        props.setProperty("net.slp.securityEnabled", "true");
        props.setProperty("net.slp.privateKey.", "classpath:private.pem");
        props.setProperty("net.slp.privateKey.passwd", "changeme");
        props.setProperty("net.slp.publicKey.", "classpath:public.pem");
        // Clears the error set shared with the parser before the config is rebuilt.
        errors.clear();
        config = new SLPConfig(parser);
        
        List<ServiceLocationAttribute> attrs = new ArrayList<ServiceLocationAttribute>();
        List<AttributeValue<?>> av = new ArrayList<AttributeValue<?>>();
        av.add(new StringAttributeValue("GobbleDeGook"));
        attrs.add(new ServiceLocationAttribute("AgentName", av));
        ServiceRegistration request = new ServiceRegistration(config, url, attrs);
        Assert.assertNotNull(request);
        request.sign();
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        request.writeMessage(dos, false);
        byte[] ba = baos.toByteArray();
        
        // The body size is taken from calcSize rather than a constant, so the test checks that the
        // written length matches whatever size the signed body reports.
        int msgSize = 14 + config.getLocale().getLanguage().length() + request.calcSize();
        Assert.assertEquals(msgSize, ba.length);
        
        ByteArrayInputStream bais = new ByteArrayInputStream(ba);
        DataInputStream dis = new DataInputStream(bais);
        SLPMessageHeader hdr = new SLPMessageHeader(config.getMTU());
        hdr.read(dis);
        
        Assert.assertEquals(3, hdr.getFunctionId());
        Assert.assertFalse(hdr.isOverflow());
        Assert.assertFalse(hdr.isMulticast());
        Assert.assertTrue(hdr.isFresh());
        Assert.assertEquals(msgSize, hdr.getSize());
        Assert.assertEquals(Locale.ENGLISH, hdr.getLocale());
    }
    
    @Test
    public void checkhashEqualsString() throws Exception
    {
        List<ServiceLocationAttribute> attrs = new ArrayList<ServiceLocationAttribute>();
        List<AttributeValue<?>> av = new ArrayList<AttributeValue<?>>();
        av.add(new StringAttributeValue("GobbleDeGook"));
        attrs.add(new ServiceLocationAttribute("AgentName", av));
        // Both registrations share the same attrs list instance.
        ServiceRegistration sd1 = new ServiceRegistration(config, url, attrs);
        ServiceRegistration sd2 = new ServiceRegistration(config, url, attrs);
        
        Assert.assertEquals(sd1.hashCode(), sd2.hashCode());
        Assert.assertTrue(sd1.equals(sd2));
        Assert.assertTrue(sd2.equals(sd1));
        Assert.assertTrue(sd1.equals(sd1));
        Assert.assertFalse(sd1.equals(null));
        Assert.assertFalse(sd1.equals("gobbledygook"));
        
        // Only the URL changes; the attribute list is reused.
        url = new ServiceURL(config, "service:jmx:jmxmp://vulcan:5679", 1000);
        sd2 = new ServiceRegistration(config, url, attrs);
        Assert.assertFalse(sd1.equals(sd2));
        Assert.assertNotEquals(sd1.hashCode(), sd2.hashCode());
        
        Assert.assertTrue(sd1.toString().contains("service:jmx:jmxmp://vulcan:5678"));
    }
}
