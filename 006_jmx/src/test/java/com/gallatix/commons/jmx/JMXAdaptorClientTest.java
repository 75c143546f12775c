/*
 * Starts the adaptor through JMXAdaptorFactory and connects to the factory's service URL with
 * different credentials, checking what each connection may do. Admin reads and writes a platform
 * attribute; the monitor user reads it but gets SecurityException on write. A wrong password is
 * refused at connect time, and after shutdown no connection is accepted.
 */
package com.gallatix.commons.jmx;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import org.junit.After;
import org.junit.Test;

/**
 * A JMX client against the adaptor started from jmx.properties: users.properties gives admin the admin role and
 * silly the monitor role.
 */
public class JMXAdaptorClientTest {

    private JMXAdaptorFactory factory;

    /**
     * Shuts the factory down even when the test fails midway. On success the test has already shut
     * it down, so shutdown runs twice.
     */
    @After
    public void after() throws Exception {
        if (factory != null)
            factory.shutdown();
    }

    @Test
    public void monitorReadsAdminWritesWrongPasswordRefused() throws Exception {
        factory = new JMXAdaptorFactory();
        factory.initialize();
        // The platform Memory MBean is present in any JVM, so the test needs no MBean of its own.
        // Writing Verbose as FALSE leaves the JVM's logging off.
        ObjectName memory = new ObjectName("java.lang:type=Memory");
        Attribute verbose = new Attribute("Verbose", Boolean.FALSE);

        try (JMXConnector admin = connect("admin", "admin")) {
            MBeanServerConnection mbsc = admin.getMBeanServerConnection();
            assertNotNull(mbsc.getAttribute(memory, "Verbose"));
            mbsc.setAttribute(memory, verbose);
        }

        try (JMXConnector monitor = connect("silly", "billy")) {
            MBeanServerConnection mbsc = monitor.getMBeanServerConnection();
            assertNotNull(mbsc.getAttribute(memory, "Verbose"));
            try {
                // The refusal for the monitor role arrives on the client side as a
                // SecurityException.
                mbsc.setAttribute(memory, verbose);
                fail("monitor role wrote");
            } catch (SecurityException e) {
                // read only
            }
        }

        try {
            // A bad password fails inside JMXConnectorFactory.connect, so close is reached only if
            // the login was wrongly accepted.
            connect("admin", "wrong").close();
            fail("wrong password accepted");
        } catch (SecurityException e) {
            // refused
        }

        factory.shutdown();
        try {
            // With the adaptor stopped, the connect attempt fails with IOException rather than
            // SecurityException.
            connect("admin", "admin").close();
            fail("connected after shutdown");
        } catch (IOException e) {
            // nothing listens any more
        }
    }

    private JMXConnector connect(String user, String passwd) throws IOException {
        Map<String, Object> env = new HashMap<String, Object>();
        // The credentials are a two-element String array, user first and then password, under the
        // standard JMXConnector.CREDENTIALS key.
        env.put(JMXConnector.CREDENTIALS, new String[] {user, passwd});
        return JMXConnectorFactory.connect(factory.getServiceUrl(), env);
    }
}
