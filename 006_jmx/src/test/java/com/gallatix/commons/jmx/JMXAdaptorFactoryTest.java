/*
 * Exercises JMXAdaptorFactory through its lifecycle: construction, optional injection of a
 * notifier, authenticator and access controller, then initialize() and shutdown(). Each test
 * stores its factory in the shared field so after() can shut it down. A MockSlpService started in
 * before() acts as the SLP directory agent. The SLP test registers the service URL through the
 * factory and then finds it again with a separate locator.
 */
package com.gallatix.commons.jmx;

import com.gallatix.commons.alerts.DefaultNotificationTexts;
import com.gallatix.commons.alerts.Notifier;
import com.gallatix.commons.jmx.auth.JMXFileAccessController;
import com.gallatix.commons.jmx.auth.JMXPropertiesAuthenticator;
import com.gallatix.commons.jmx.configuration.JMXConfig;
import com.gallatix.commons.slp.Locator;
import com.gallatix.commons.slp.MockSlpService;
import com.gallatix.commons.slp.NetworkManagerImpl;
import com.gallatix.commons.slp.ServiceLocationManager;
import com.gallatix.commons.slp.ServiceURL;
import com.gallatix.commons.slp.ServiceURLEnumeration;
import com.gallatix.test.AssertWaiter;

import java.util.Properties;

import javax.management.remote.JMXAuthenticator;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import org.junit.Before;
import org.junit.Test;

public class JMXAdaptorFactoryTest {

    /**
     * Held in a field rather than a local so after() can shut it down even when a test fails
     * before its own shutdown call.
     */
    private JMXAdaptorFactory factory;

    private MockSlpService slpService;

    @Before
    public void before() throws Exception {
        slpService = new MockSlpService();
    }

    @After
    public void after() throws Exception {
        // Runs even when the test already called shutdown(), so a second shutdown on the same
        // factory has to be tolerated.
        if (factory != null)
            factory.shutdown();
        slpService.shutdown();
    }

    @Test
    public void checkCtorNoInit() throws Exception {
        // Before initialize() every collaborator getter returns null; constructing alone builds
        // nothing.
        factory = new JMXAdaptorFactory();
        assertNotNull(factory);
        assertNull(factory.getConnectorServer());
        assertNull(factory.getNotifier());
        assertNull(factory.getAccessController());
        assertNull(factory.getAuthenticator());
        assertNull(factory.getSlpRegistrar());
        factory.shutdown();
    }

    @Test
    public void checkCtorNoSlp() throws Exception {
        factory = new JMXAdaptorFactory();
        assertNotNull(factory);
        // config is only used for comparison, because the factory uses the no-arg constructor; the
        // assertion expects both to resolve the same service URL as classpath:jmx.properties.
        JMXConfig config = new JMXConfig("classpath:jmx.properties");
        factory.initialize();
        assertEquals(config.getServiceUrl(), factory.getServiceUrl());
        assertNotNull(factory.getConnectorServer());
        // With no notifier set, initialize() leaves it null but creates a default
        // JMXFileAccessController and JMXPropertiesAuthenticator; no registrar appears because SLP
        // is not enabled here.
        assertNull(factory.getNotifier());
        assertTrue(factory.getAccessController() instanceof JMXFileAccessController);
        assertTrue(factory.getAuthenticator() instanceof JMXPropertiesAuthenticator);
        assertNull(factory.getSlpRegistrar());
        factory.shutdown();
        // The connector server stays reachable through the getter after shutdown, only no longer
        // active.
        assertFalse(factory.getConnectorServer().isActive());
    }

    @Test
    public void checkCtorSlp() throws Exception {
        Properties props = new Properties();
        // SLP registration is switched on only through these properties; the agent name is what
        // the "(AgentName=agent)" filter below matches.
        props.setProperty("jmx.rmi.registry.port", "6666");
        props.setProperty("jmx.net.slp.enabled", "true");
        // The port of MockSlpService's DA.
        props.setProperty("jmx.net.slp.port", "4427");
        props.setProperty("jmx.slp.agent.name", "agent");
        // The 300-second lease matches the lifetime given to the ServiceURL built below for
        // comparison.
        props.setProperty("jmx.slp.lease.time.secs", Integer.toString(300));
        JMXConfig config = new JMXConfig(props);
        factory = new JMXAdaptorFactory(config);
        assertNotNull(factory);
        factory.initialize();
        assertEquals(config.getServiceUrl(), factory.getServiceUrl());
        assertNotNull(factory.getConnectorServer());
        assertNull(factory.getNotifier());
        assertTrue(factory.getAccessController() instanceof JMXFileAccessController);
        assertTrue(factory.getAuthenticator() instanceof JMXPropertiesAuthenticator);
        assertNotNull(factory.getSlpRegistrar());
        // initialize() starts the registrar, which reports alive until shutdown.
        assertTrue(factory.getSlpRegistrar().isAlive());
        assertTrue(slpService.isRunning());
        // The DA holds the JMX URL with its AgentName until shutdown.
        final Locator locator = new ServiceLocationManager(config.getSlpConfig(),
                new NetworkManagerImpl(config.getSlpConfig())).getLocator();
        final ServiceURL surl = new ServiceURL(config.getSlpConfig(), factory.getServiceUrl().toString(), 300);
        // AssertWaiter retries the lookup block, so a registration that is not yet visible to the
        // locator does not fail the test on the first attempt.
        AssertWaiter.retryAssert(20, 100, () -> {
            ServiceURLEnumeration urls = locator.findServices(surl.getServiceType(), "(AgentName=agent)");
            assertTrue(urls.hasMoreElements());
            assertEquals(surl, urls.next());
        });
        factory.shutdown();
        // Shutdown stops the registrar and removes the registration, so even an empty filter then
        // matches no service of that type.
        assertFalse(factory.getSlpRegistrar().isAlive());
        assertFalse(locator.findServices(surl.getServiceType(), "").hasMoreElements());
    }

    @Test
    public void checkCtorsetNotifierAuthenticatorAccess() throws Exception {
        // Collaborators set before initialize() are kept as the same instances rather than
        // replaced by defaults.
        factory = new JMXAdaptorFactory();
        assertNotNull(factory);
        Notifier notifier = new MockNotifier("test", new DefaultNotificationTexts());
        factory.setNotifier(notifier);
        JMXAuthenticator auth = new JMXPropertiesAuthenticator("classpath:users.properties");
        factory.setAuthenticator(auth);
        // JmxAdmin and JmxMonitor are the role names that JMXFileAccessControllerTest shows
        // granting write and read-only access respectively.
        JMXFileAccessController controller = new JMXFileAccessController("JmxAdmin", "JmxMonitor");
        factory.setAccessController(controller);
        factory.initialize();
        assertSame(notifier, factory.getNotifier());
        assertSame(auth, factory.getAuthenticator());
        assertSame(controller, factory.getAccessController());
        factory.shutdown();
    }
}
