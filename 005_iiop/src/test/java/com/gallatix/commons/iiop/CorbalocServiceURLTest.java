package com.gallatix.commons.iiop;

import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.slp.ServiceType;
import com.gallatix.commons.slp.ServiceURL;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * CorbalocServiceURLTest
 */
public class CorbalocServiceURLTest
{
    /**
     * Rebuilt before each test from fresh Properties.
     */
    private SLPConfig config;

    /**
     * @throws Exception
     */
    @Before
    public void before() throws Exception
    {
        Properties props = new Properties();
        props.setProperty("net.slp.enabled", "true");
        // Collects any problems the parser reports; the tests do not inspect it.
        Set<String> errors = new HashSet<String>();
        PropertiesParser parser = new PropertiesParser(props, errors);
        config = new SLPConfig(parser);
    }

    /**
     * Tests a <code>corbaloc</code> <code>iiop</code> URL
     */
    @Test
    public void corbalocIiop() throws Exception
    {
        String corbaloc = "corbaloc:iiop:1.2@vulcan:1234/Amentet/Monitor/Monitor";
        CorbalocServiceURL url = new CorbalocServiceURL(config, corbaloc, 10);

        ServiceURL serviceUrl = url.getServiceUrl();
        ServiceType st = serviceUrl.getServiceType();
        Assert.assertEquals("iiop", st.getConcreteTypeName());
        Assert.assertEquals("corbaloc", st.getPrincipleTypeName());
        Assert.assertEquals("/Amentet/Monitor/Monitor", serviceUrl.getURLPath());
        Assert.assertEquals(1234, serviceUrl.getPort());
        Assert.assertEquals("vulcan", serviceUrl.getHost());
        Assert.assertEquals("service:corbaloc:iiop://vulcan:1234/Amentet/Monitor/Monitor", serviceUrl.toString());
    }

    /**
     * Tests a <code>corbaloc</code> <code>ssliop</code> URL
     */
    @Test
    public void corbalocSsliop() throws Exception
    {
        String corbaloc = "corbaloc:ssliop:1.2@vulcan:1234/Amentet/Monitor/Monitor";
        CorbalocServiceURL url = new CorbalocServiceURL(config, corbaloc, 10);

        ServiceURL serviceUrl = url.getServiceUrl();
        ServiceType st = serviceUrl.getServiceType();
        // Only the protocol differs from the IIOP case, and it carries through as the concrete
        // type name ssliop.
        Assert.assertEquals("ssliop", st.getConcreteTypeName());
        Assert.assertEquals("corbaloc", st.getPrincipleTypeName());
        Assert.assertEquals("/Amentet/Monitor/Monitor", serviceUrl.getURLPath());
        Assert.assertEquals(1234, serviceUrl.getPort());
        Assert.assertEquals("vulcan", serviceUrl.getHost());
        Assert.assertEquals("service:corbaloc:ssliop://vulcan:1234/Amentet/Monitor/Monitor", serviceUrl.toString());
    }

    @Test
    public void serviceUrlIn() throws Exception
    {
        String corbaloc = "corbaloc:iiop:1.2@vulcan:1234/Amentet/Monitor/Monitor";

        String svcUrl = "service:corbaloc:iiop://vulcan:1234/Amentet/Monitor/Monitor";
        ServiceURL serviceUrl = new ServiceURL(config, svcUrl, 10);
        // The reverse direction rebuilds the corbaloc URL; the version 1.2 appears in the result
        // even though the service URL carries none.
        CorbalocServiceURL url = new CorbalocServiceURL(serviceUrl);
        Assert.assertEquals(corbaloc, url.getCorbaloc());

        try
        {
            // A null ServiceURL is rejected with a NullPointerException whose message says a
            // service URL is required.
            serviceUrl = null;
            new CorbalocServiceURL(serviceUrl);
            Assert.fail("Expected NullPointerException");
        }
        catch (NullPointerException e)
        {
            Assert.assertEquals("A Service URL is required", e.getMessage());
        }

    }

    /**
     * Tests hashCode and equals methods
     */
    @Test
    public void checkEqualsHash() throws Exception
    {
        String corbaloc = "corbaloc:iiop:1.2@vulcan:1234/Amentet/Monitor/Monitor";
        CorbalocServiceURL url = new CorbalocServiceURL(config, corbaloc, 10);
        String svcUrl = "service:corbaloc:iiop://vulcan:1234/Amentet/Monitor/Monitor";
        ServiceURL serviceUrl = new ServiceURL(config, svcUrl, 10);
        CorbalocServiceURL url2 = new CorbalocServiceURL(serviceUrl);
        // One object is built from the corbaloc text and one from the service URL, yet they must
        // hash alike and compare equal.
        Assert.assertEquals(url.hashCode(), url2.hashCode());

        Assert.assertTrue(url.equals(url));
        Assert.assertFalse(url.equals(null));
        Assert.assertFalse(url.equals(corbaloc));
        Assert.assertTrue(url.equals(url2));
        // Only the port differs (3456 instead of 1234), and that alone makes the objects unequal.
        String corbaloc2 = "corbaloc:iiop:1.2@vulcan:3456/Amentet/Monitor/Monitor";
        CorbalocServiceURL url3 = new CorbalocServiceURL(config, corbaloc2, 10);
        Assert.assertFalse(url.equals(url3));

        // toString lists the service URL form first and the corbaloc form second.
        Assert.assertEquals("CorbalocServiceURL [serviceUrl=" +
                            "service:corbaloc:iiop://vulcan:1234/Amentet/Monitor/Monitor, " +
                            "corbaloc=corbaloc:iiop:1.2@vulcan:1234/Amentet/Monitor/Monitor]", url.toString());

        // Now see if the other form are correct
        url = new CorbalocServiceURL(serviceUrl);
        // Two objects built from the same ServiceURL instance must be equal.
        url2 = new CorbalocServiceURL(serviceUrl);
        Assert.assertTrue(url.equals(url2));
        // This service URL has a different host and port, with 1.2@ left in front of the host, and
        // it must not equal the vulcan:1234 object.
        url2 = new CorbalocServiceURL(new ServiceURL(config, "service:corbaloc:iiop://1.2@robin:2345/Amentet/Monitor/Monitor", 10));
        Assert.assertFalse(url.equals(url2));
    }

}
