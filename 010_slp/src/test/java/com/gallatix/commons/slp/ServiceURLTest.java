/*
 * Checks ServiceURL parsing into host, port, path, transport and service type, along with signing
 * and verification, a round trip through writeExternal and readExternal, and equality. Before each
 * test, before() builds an SLPConfig from a Properties object through a PropertiesParser that
 * records problems in a shared error set. Security is off in that fixture, and the key locations
 * point to classpath PEM resources. Tests that need security turn the flag on in the same
 * Properties and then build a new SLPConfig, so the changed setting is read.
 */
package com.gallatix.commons.slp;

import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ServiceURLTest
{
    /**
     * These fields are rebuilt by before() ahead of every test, so changes a test makes to props
     * or config do not leak into other tests.
     */
    private Properties           props ;
    private PropertiesParser     parser;
    private SLPConfig            config;
    private Set<String>          errors;

    @Before
    public void
    before()
    throws Exception
    {
        props = new Properties();
        props.setProperty("net.slp.securityEnabled", "false"               );
        // The key property names end in a dot and are used verbatim, matching the names that
        // SLPConfigurationTest expects.
        props.setProperty("net.slp.privateKey."    , "classpath:private.pem");
        props.setProperty("net.slp.privateKey.passwd", "changeme"          );
        props.setProperty("net.slp.publicKey."     , "classpath:public.pem");

        errors = new HashSet<String>();
        parser = new PropertiesParser(props, errors);
        config = new SLPConfig       (parser);        
    }

    @Test
    public void checkCtorJmx()
    throws Exception
    {
        // The path itself holds a second URL with its own host and port, so the host and port must
        // come from the first authority after "://", and everything after that goes into the path
        // unchanged.
        String     url    = "service:jmx:rmi://localhost:1236/jndi/rmi://localhost:1236/jmxrmi";
        ServiceType type  = new ServiceType("service:jmx:rmi");
        ServiceURL  surl  = new ServiceURL(config, url, 10800);

        Assert.assertNotNull   (surl);
        Assert.assertEquals    (10800                       , surl.getLifetime());
        Assert.assertEquals    ("localhost"                 , surl.getHost    ());
        Assert.assertEquals    (1236                        , surl.getPort    ());
        Assert.assertEquals    ("/jndi/rmi://localhost:1236/jmxrmi" , surl.getURLPath ());
        Assert.assertEquals    (""                          , surl.getTransport());
        Assert.assertEquals    (url                         , surl.getURL     ());
        Assert.assertEquals    (type                        , surl.getServiceType());

        // With security off, sign followed by verify still succeeds, and the encoded size is a
        // fixed 71 bytes, while the secured test only expects a size above 71.
        surl.sign  ();
        Assert.assertTrue(surl.verify());
        Assert.assertEquals(71L, surl.calcSize());
    }

    @Test
    public void checkCtorJmxSecured()
    throws Exception
    {
        props.setProperty("net.slp.securityEnabled", "true");
        // This empties the shared error set before the new SLPConfig adds any messages to it.
        errors.clear ();
        config = new SLPConfig(parser);

        String     url    = "service:jmx:rmi://localhost:1236/jndi/rmi://localhost:1236/jmxrmi";
        ServiceType type  = new ServiceType("service:jmx:rmi");
        ServiceURL  surl  = new ServiceURL(config,  url, 10800);

        Assert.assertNotNull(surl);
        Assert.assertEquals (10800                       , surl.getLifetime());
        Assert.assertEquals ("localhost"                 , surl.getHost());
        Assert.assertEquals (1236                        , surl.getPort());
        Assert.assertEquals ("/jndi/rmi://localhost:1236/jmxrmi" , surl.getURLPath());
        Assert.assertEquals ("" , surl.getTransport());
        Assert.assertEquals (url , surl.getURL());
        Assert.assertEquals (type, surl.getServiceType());

        surl.sign();
        Assert.assertTrue(surl.verify());
        Assert.assertTrue(surl.calcSize() > 71);
    }

    @Test
    public void checkUnsignedNotVerifiedSecured()
    throws Exception
    {
        props.setProperty("net.slp.securityEnabled", "true");
        config = new SLPConfig(parser);
        ServiceURL surl = new ServiceURL(config, "service:jmx:rmi://localhost:1236/jmxrmi", 10800);
        // When security is enabled, a URL that was never signed fails verification.
        Assert.assertFalse(surl.verify());
    }

    @Test
    public void checkReadWrite()
    throws Exception
    {
        String     url    = "service:jmx:rmi://localhost:1236/jndi/rmi://localhost:1236/jmxrmi";
        ServiceURL surl   = new ServiceURL(config, url, 10800);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream      daos = new DataOutputStream     (baos);

        surl.writeExternal(daos);

        byte[]           data = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream      dais = new DataInputStream     (bais);

        // The config-only constructor makes an empty ServiceURL, which readExternal then fills
        // from the stream.
        ServiceURL surl2 = new ServiceURL(config);

        surl2.readExternal(dais);

        // Equal hash codes and equals after the round trip show that the written form carries
        // every field that equality compares.
        Assert.assertEquals(surl.hashCode(), surl2.hashCode());
        Assert.assertTrue  (surl.equals   (surl2));
    }

    @Test
    public void checkReadWriteSecured()
    throws Exception
    {
        props.setProperty("net.slp.securityEnabled", "true");
        errors.clear ();
        config = new SLPConfig(parser);

        String     url      = "service:jmx:rmi://localhost:1236/jndi/rmi://localhost:1236/jmxrmi";
        ServiceURL surl     = new ServiceURL(config, url, 10800);

        // Signing happens before writeExternal, so the signed form is what gets written and read
        // back.
        surl.sign();
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream      daos = new DataOutputStream     (baos);

        surl.writeExternal(daos);
        
        byte[]           data = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream      dais = new DataInputStream     (bais);

        ServiceURL surl2 = new ServiceURL(config);

        surl2.readExternal(dais);

        Assert.assertTrue  (surl.verify   ());
        Assert.assertEquals(surl.hashCode(), surl2.hashCode());
        Assert.assertTrue  (surl.equals   (surl2));
    }

    @Test
    public void checkBadUrl()
    throws Exception
    {
        try
        {
            // A null URL is rejected with a ServiceLocationException whose message quotes "[null]"
            // and reports error code 2.
            new ServiceURL(config, null, 1000);
            Assert.fail();
        }
        catch (ServiceLocationException e)
        {
            Assert.assertEquals("Malformed service url [null].  Error code: 2", e.getMessage());
        }

        try
        {
            // A URL using a scheme other than "service:" is rejected with the same error code.
            new ServiceURL(config, "corbaloc:iiop:1.2@localhost:7890/Object/Key", 1000);
            Assert.fail();
        }
        catch (ServiceLocationException e)
        {
            Assert.assertEquals("Malformed service url "
            +"[corbaloc:iiop:1.2@localhost:7890/Object/Key].  Error code: 2", e.getMessage());
        }
    }

    @Test
    public void checkEqualsHashToString()
    throws Exception
    {
        String     url    = "service:jmx:rmi://localhost:1236/jndi/rmi://localhost:1236/jmxrmi";
        ServiceURL surl   = new ServiceURL(config, url, 10800);
        String     url2   = "service:jmx:rmi://localhost:1236/jndi/rmi://localhost:1236/jmxrmi";
        ServiceURL surl2  = new ServiceURL(config, url2, 10800);

        Assert.assertEquals(surl.hashCode(), surl2.hashCode());
        Assert.assertTrue  (surl.equals(surl2));

        Assert.assertTrue (surl.equals (surl));
        Assert.assertTrue (surl2.equals(surl));
        Assert.assertFalse(surl.equals (null));
        Assert.assertFalse(surl.equals (url));

        // Only the hosts differ from the first URL, and both equals and hashCode must tell the two
        // apart.
        url2  = "service:jmx:rmi://host-a.example:1236/jndi/rmi://host-b.example:1236/jmxrmi";
        surl2 = new ServiceURL(config, url2, 10800);
        Assert.assertFalse     (surl.equals    (surl2));
        Assert.assertNotEquals (surl.hashCode(), surl2.hashCode());
    }
}
