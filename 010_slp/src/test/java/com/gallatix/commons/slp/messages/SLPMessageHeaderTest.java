/*
 * Exercises SLPMessageHeader on its own. The MTU-only constructor leaves every field zero or null,
 * and the full constructor stores version, function ID, XID and size as given. A written header
 * reads back into a fresh instance with the same values. A hand-built stream carrying version 1
 * makes read throw ServiceLocationException. The MTU comes from a default SLPConfig and is echoed
 * back by getMTU in each case.
 */
package com.gallatix.commons.slp.messages;

import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.slp.ServiceLocationException;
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

public class SLPMessageHeaderTest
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
    public void checkEmptyCtor() throws Exception
    {
        // Only the MTU is supplied; the remaining fields are filled later by read(), as the
        // round-trip tests do.
        SLPMessageHeader hdr = new SLPMessageHeader(config.getMTU());
        Assert.assertNotNull(hdr);
        Assert.assertEquals(0, hdr.getXid());
        Assert.assertEquals(0, hdr.getFunctionId());
        Assert.assertEquals(config.getMTU(), hdr.getMTU());
        Assert.assertEquals(0, hdr.getSize());
        Assert.assertEquals(0, hdr.getVersion());
        Assert.assertNull(hdr.getLocale());
    }
    
    @Test
    public void checkCtor() throws Exception
    {
        // From the assertions, this is version 2, function ID 6, XID 22 and size 231; the three
        // boolean arguments are all false here.
        SLPMessageHeader hdr = new SLPMessageHeader(2, 6, 22, 231, false, false, Locale.ENGLISH, false, config.getMTU());
        Assert.assertNotNull(hdr);
        Assert.assertEquals(22, hdr.getXid());
        Assert.assertEquals(6, hdr.getFunctionId());
        Assert.assertEquals(config.getMTU(), hdr.getMTU());
        Assert.assertEquals(231, hdr.getSize());
        Assert.assertEquals(2, hdr.getVersion());
        Assert.assertEquals(Locale.ENGLISH, hdr.getLocale());
    }
    
    @Test
    public void reversability() throws Exception
    {
        SLPMessageHeader hdr = new SLPMessageHeader(2, 6, 22, 231, false, false, Locale.ENGLISH, false, config.getMTU());
        Assert.assertNotNull(hdr);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        hdr.write(dos);
        byte[] ba = baos.toByteArray();
        
        ByteArrayInputStream bais = new ByteArrayInputStream(ba);
        DataInputStream dis = new DataInputStream(bais);
        // A separate instance shows that the values come from the bytes and not from state shared
        // with hdr.
        SLPMessageHeader hdr2 = new SLPMessageHeader(config.getMTU());
        hdr2.read(dis);
        
        Assert.assertEquals(22, hdr2.getXid());
        Assert.assertEquals(6, hdr2.getFunctionId());
        Assert.assertEquals(config.getMTU(), hdr2.getMTU());
        Assert.assertEquals(231, hdr2.getSize());
        Assert.assertEquals(2, hdr2.getVersion());
        Assert.assertEquals(Locale.ENGLISH, hdr2.getLocale());
    }
    
    @Test
    public void readBadVersion() throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // Version 1 where 2 is expected; the other fields written here are well formed.
        dos.writeByte(1); // version
        dos.writeByte(6); // function ID
        // Size 0x40 is 64, which matches the 1 + 1 + 2 + 60 bytes written in total, so the stream
        // is long enough and the version byte is the only thing wrong with it.
        dos.writeShort(0x40); // size
        byte[] padding = new byte[60];
        dos.write(padding);
        byte[] ba = baos.toByteArray();
        
        ByteArrayInputStream bais = new ByteArrayInputStream(ba);
        DataInputStream dis = new DataInputStream(bais);
        SLPMessageHeader hdr2 = new SLPMessageHeader(config.getMTU());
        try
        {
            hdr2.read(dis);
            // Reached only if read accepts the bad version.
            Assert.fail();
        }
        catch(ServiceLocationException e)
        {
            // The exact message text, including the version value and error code 2, is pinned, so
            // changing the exception wording breaks this test.
            Assert.assertEquals("Invalid SLP version 1 Error code: 2", e.getMessage());
        }
    }
}
