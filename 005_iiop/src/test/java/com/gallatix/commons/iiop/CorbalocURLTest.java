/*
 * Tests CorbalocURL built two ways, by parsing a corbaloc string or from separate protocol, host,
 * port, version and object-id parts, then checks its accessors and its rendered forms. Most
 * constructor tests pass the local address, port 6666 and key "/Service/Poa/Object", so the shared
 * validateUrl helper can assert every derived value, with only protocol and version varying. Other
 * tests cover how host names are resolved and rejected, and check that each kind of bad input
 * fails with a specific exception type and message.
 */
package com.gallatix.commons.iiop;

import com.gallatix.commons.Constants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class CorbalocURLTest {

    @Test
    public void checkStringCtor() throws Exception {
        CorbalocURL url = new CorbalocURL("corbaloc:iiop:1.2@" + Constants.localHostIp + ":6666/Service/Poa/Object");
        assertNotNull(url);
        validateUrl(url, "1.2", CorbalocURL.Protocol.iiop);

        url = new CorbalocURL("corbaloc:ssliop:1.2@" + Constants.localHostIp + ":6666/Service/Poa/Object");
        assertNotNull(url);
        validateUrl(url, "1.2", CorbalocURL.Protocol.ssliop);

        // With no "version@" part before the host, the parsed version is expected to be "1.0", the
        // same value a null version gives in the part-based constructors.
        url = new CorbalocURL("corbaloc:iiop:" + Constants.localHostIp + ":6666/Service/Poa/Object");
        assertNotNull(url);
        validateUrl(url, "1.0", CorbalocURL.Protocol.iiop);
    }

    @Test
    public void checkForceUnknownHost() throws Exception {
        String key = "/Service/Poa/Object";
        // A host name that cannot be resolved must not fail construction; hostname, IP address and
        // canonical name are each expected to fall back to the name as given.
        CorbalocURL url = new CorbalocURL(CorbalocURL.Protocol.iiop, "somewhere.different.cat", 6666, "1.2", key);
        assertNotNull(url);
        assertEquals("somewhere.different.cat", url.getHostname());
        assertEquals("somewhere.different.cat", url.getIpAddress());
        assertEquals("somewhere.different.cat", url.getCanonicalHostname());

        // The same fallback is expected when the unresolvable host comes from parsing a string
        // rather than from the part-based constructor.
        url = new CorbalocURL("corbaloc:iiop:1.2@somewhere.different.cat:6666/Service/Poa/Object");
        assertNotNull(url);
        assertEquals("somewhere.different.cat", url.getHostname());
        assertEquals("somewhere.different.cat", url.getIpAddress());
        assertEquals("somewhere.different.cat", url.getCanonicalHostname());
    }

    @Test
    public void checkRemoteDomainHost() throws Exception {
        String key = "/Service/Poa/Object";
        // The host name is kept as given, while the IP address and canonical name come from
        // resolving it, so the canonical name can differ from the name passed in.
        CorbalocURL url = new CorbalocURL(CorbalocURL.Protocol.iiop, "mail.vendor.example", 6666, "1.2", key);
        assertNotNull(url);
        assertEquals("mail.vendor.example", url.getHostname());
        assertEquals("203.0.113.76", url.getIpAddress());
        assertEquals("shared.hosting.example", url.getCanonicalHostname());
    }

    @Test
    public void checkShortHostName() throws Exception {
        String key = "/Service/Poa/Object";
        // A short local name is kept for getHostname, and is expected to resolve to the local IP
        // and to the fully qualified local name.
        CorbalocURL url = new CorbalocURL(CorbalocURL.Protocol.iiop, Constants.localHostName, 6666, "1.2", key);
        assertNotNull(url);
        assertEquals(Constants.localHostName, url.getHostname());
        assertEquals(Constants.localHostIp, url.getIpAddress());
        assertEquals(Constants.localHostFullName, url.getCanonicalHostname());
    }

    @Test
    public void checkBytesOidCtor() throws Exception {
        // The byte-array key is UTF-8 encoded text, so validateUrl can expect the same full object
        // id the String constructor gives.
        byte[] key = "/Service/Poa/Object".getBytes(Constants.UTF8);
        CorbalocURL url = new CorbalocURL(CorbalocURL.Protocol.iiop, Constants.localHostIp, 6666, "1.2", key);
        validateUrl(url, "1.2", CorbalocURL.Protocol.iiop);

        url = new CorbalocURL(CorbalocURL.Protocol.ssliop, Constants.localHostIp, 6666, "1.2", key);
        validateUrl(url, "1.2", CorbalocURL.Protocol.ssliop);

        url = new CorbalocURL(CorbalocURL.Protocol.iiop, Constants.localHostIp, 6666, null, key);
        validateUrl(url, "1.0", CorbalocURL.Protocol.iiop);
    }

    @Test
    public void checkStringOidCtor() throws Exception {
        String key = "/Service/Poa/Object";
        CorbalocURL url = new CorbalocURL(CorbalocURL.Protocol.iiop, Constants.localHostIp, 6666, "1.2", key);
        validateUrl(url, "1.2", CorbalocURL.Protocol.iiop);

        url = new CorbalocURL(CorbalocURL.Protocol.ssliop, Constants.localHostIp, 6666, "1.2", key);
        validateUrl(url, "1.2", CorbalocURL.Protocol.ssliop);

        url = new CorbalocURL(CorbalocURL.Protocol.iiop, Constants.localHostIp, 6666, null, key);
        validateUrl(url, "1.0", CorbalocURL.Protocol.iiop);
    }

    @Test
    public void checkbadurl() throws Exception {
        // Any input that does not start with "corbaloc:", such as this IOR string, must be
        // rejected before further parsing.
        String ior = "IOR:000000000000002B49444C3A6F6D672E6F72672F436F734E616D696E672F4E616D696E";
        try {
            new CorbalocURL(ior);
            fail();
        }
        catch (IllegalArgumentException e) {
            assertEquals("Expects a corbaloc: URL string", e.getMessage());
        }
    }

    @Test
    public void checkNoHost() throws Exception {
        String key = "/Service/Poa/Object";
        // An empty host must be refused at construction, not left to fail later during resolution.
        try {
            new CorbalocURL(CorbalocURL.Protocol.iiop, "", 6666, "1.2", key);
            fail();
        }
        catch (IllegalArgumentException e) {
            assertEquals("The host cannot be null or empty", e.getMessage());
        }
        try {
            new CorbalocURL(CorbalocURL.Protocol.iiop, "", 6666, "1.2", key);
            fail();
        }
        catch (IllegalArgumentException e) {
            assertEquals("The host cannot be null or empty", e.getMessage());
        }
    }

    @Test
    public void checkBadPort() throws Exception {
        String key = "/Service/Poa/Object";
        try {
            // Port 0 is rejected, so "positive" here excludes zero.
            new CorbalocURL(CorbalocURL.Protocol.iiop, Constants.localHostIp, 0, "1.2", key);
            fail();
        }
        catch (IllegalArgumentException e) {
            assertEquals("Port must be a positive integer", e.getMessage());
        }
    }

    @Test
    public void checkBadKeyBytes() throws Exception {
        // A null byte-array key is expected to throw NullPointerException with no message, unlike
        // a null String key, which checkBadKey expects to throw IllegalArgumentException.
        byte[] key = null;
        try {
            new CorbalocURL(CorbalocURL.Protocol.iiop, Constants.localHostIp, 6666, "1.2", key);
            fail();
        }
        catch (NullPointerException e) {
            assertNull(e.getMessage());
        }

        // An empty but non-null array reaches the explicit check and gets the
        // IllegalArgumentException message.
        key = new byte[0];
        try {
            new CorbalocURL(CorbalocURL.Protocol.iiop, Constants.localHostIp, 6666, "1.2", key);
            fail();
        }
        catch (IllegalArgumentException e) {
            assertEquals("The object id cannot be null or empty", e.getMessage());
        }
    }

    @Test
    public void checkBadKey() throws Exception {
        String key = null;
        try {
            new CorbalocURL(CorbalocURL.Protocol.iiop, Constants.localHostIp, 6666, "1.2", key);
            fail();
        }
        catch (IllegalArgumentException e) {
            assertEquals("The object id cannot be null or empty", e.getMessage());
        }

        // An empty String key is rejected with the same message as a null one.
        key = "";
        try {
            new CorbalocURL(CorbalocURL.Protocol.iiop, Constants.localHostIp, 6666, "1.2", key);
            fail();
        }
        catch (IllegalArgumentException e) {
            assertEquals("The object id cannot be null or empty", e.getMessage());
        }
    }

    /**
     * Assumes url was built for the local host on port 6666 with key "/Service/Poa/Object", and
     * checks that the three host forms, the version and the object ids all come out consistently.
     */
    private void validateUrl(final CorbalocURL url, final String version, CorbalocURL.Protocol protocol) {
        assertEquals(protocol, url.getProtocol());
        assertEquals(Constants.localHostIp, url.getIpAddress());
        assertEquals(Constants.localHostName, url.getHostname());
        assertEquals(Constants.localHostFullName, url.getCanonicalHostname());
        assertEquals(version, url.getVersion());
        assertEquals(6666L, url.getPort());
        assertEquals("/Service/Poa/Object", url.getFullObjectId());
        // getObjectId is expected to return only the last path segment, while getFullObjectId
        // keeps the whole key, leading slash included.
        assertEquals("Object", url.getObjectId());
        // Each HostFormat picks which host form goes between "@" and the port, e.g.
        // "corbaloc:iiop:1.2@" followed by the local IP, then ":6666/Service/Poa/Object".
        assertEquals("corbaloc:" + protocol.name() + ":" + version + "@" + Constants.localHostIp +  ":6666/Service/Poa/Object",
                     url.toExternalForm(CorbalocURL.HostFormat.ipAddress));
        assertEquals("corbaloc:" + protocol.name() + ":" + version + "@" + Constants.localHostName +  ":6666/Service/Poa/Object",
                     url.toExternalForm(CorbalocURL.HostFormat.hostname));
        assertEquals("corbaloc:" + protocol.name() + ":" + version + "@" + Constants.localHostFullName +  ":6666/Service/Poa/Object",
                     url.toExternalForm(CorbalocURL.HostFormat.fqdn));
    }
}
