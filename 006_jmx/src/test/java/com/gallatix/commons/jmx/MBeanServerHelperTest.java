/*
 * Tests MBeanServerHelper's singleton: which MBeanServer it hands out, chosen by the
 * jmx.helper.platform.mbs system property, and how its register and unregister calls report
 * failure by returning false rather than throwing. Several tests reuse the same ObjectName and
 * property, so after() resets the helper, the property and any created servers to keep tests
 * independent of order.
 */
package com.gallatix.commons.jmx;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import org.junit.Test;

public class MBeanServerHelperTest {

    @After
    public void after() throws Exception {
        // findMBeanServer(null) lists every server known to MBeanServerFactory; all but the
        // platform server are released, so a server built by the non-platform test does not carry
        // over to the next test.
        ArrayList<MBeanServer> servers = MBeanServerFactory.findMBeanServer(null);
        for (MBeanServer mBeanServer : servers) {
            if (!ManagementFactory.getPlatformMBeanServer().equals(mBeanServer)) {
                MBeanServerFactory.releaseMBeanServer(mBeanServer);
            }
        }
        // Clears the helper's state and the property, so the next test's getInstance() does not
        // reuse the server chosen here.
        MBeanServerHelper.clear();
        System.getProperties().remove("jmx.helper.platform.mbs");
    }

    @Test
    public void checkGetMBeanServerPlatform() throws Exception {
        System.setProperty("jmx.helper.platform.mbs", "true");
        MBeanServer mbs = MBeanServerHelper.getInstance().getMBeanServer();
        assertNotNull(mbs);
        assertEquals(ManagementFactory.getPlatformMBeanServer(), mbs);
    }

    @Test
    public void checkGetMBeanServerNotPlatform() throws Exception {
        // "false" makes the helper use a server other than the platform one; after() releases it.
        System.setProperty("jmx.helper.platform.mbs", "false");
        MBeanServer mbs = MBeanServerHelper.getInstance().getMBeanServer();
        assertNotNull(mbs);
        assertNotEquals(ManagementFactory.getPlatformMBeanServer(), mbs);
    }

    @Test
    public void checkGetMBeanServerDefault() throws Exception {
        // With the property absent the helper behaves as with "true" and returns the platform
        // server.
        MBeanServer mbs = MBeanServerHelper.getInstance().getMBeanServer();
        assertNotNull(mbs);
        assertEquals(ManagementFactory.getPlatformMBeanServer(), mbs);
    }

    @Test
    public void checkRegisterStandard() throws Exception {
        MBeanServerHelper mbsh = MBeanServerHelper.getInstance();
        MockBean bean = new MockBean();
        String name = "addc:type=Standard,name=Mock";
        ObjectName oname = new ObjectName(name);
        // The name is passed as a string; success is reported as true, and unregisterMBean(String)
        // undoes the registration.
        assertTrue(mbsh.registerStandardMBean(bean, name));
        assertTrue(mbsh.getMBeanServer().isRegistered(oname));
        assertTrue(mbsh.unregisterMBean(name));
        assertFalse(mbsh.getMBeanServer().isRegistered(oname));
    }
    
    @Test
    public void checkRegisterStandardBadName() throws Exception {
        MBeanServerHelper mbsh = MBeanServerHelper.getInstance();
        MockBean bean = new MockBean();
        // The doubled '=' makes the name unparsable, and registration reports false instead of
        // throwing.
        String name = "addc:type==Standard,name=Mock";
        assertFalse(mbsh.registerStandardMBean(bean, name));
    }
    
    @Test
    public void checkRegisterStandardBadBean() throws Exception {
        MBeanServerHelper mbsh = MBeanServerHelper.getInstance();
        // An arbitrary object under a valid name is also refused with false.
        String bean = "GobbleDeGook";
        String name = "addc:type=Standard,name=Mock";
        assertFalse(mbsh.registerStandardMBean(bean, name));
    }
    
    @Test
    public void checkRegisterJmxBean() throws Exception {
        MBeanServerHelper mbsh = MBeanServerHelper.getInstance();
        MockJmxBean bean = new MockJmxBean();
        String name = "addc:type=Standard,name=Mock";
        ObjectName oname = new ObjectName(name);
        // registerMBean records the ObjectName in the JmxBeanImpl, which unregisterMBean(bean)
        // then uses, so no name is needed to unregister.
        assertTrue(mbsh.registerMBean(bean, name));
        assertTrue(mbsh.getMBeanServer().isRegistered(oname));
        assertEquals(oname, bean.getObjectName());
        assertTrue(mbsh.unregisterMBean(bean));
        assertFalse(mbsh.getMBeanServer().isRegistered(oname));
    }
    
    @Test
    public void checkRegisterJmxBeanBadName() throws Exception {
        MBeanServerHelper mbsh = MBeanServerHelper.getInstance();
        MockJmxBean bean = new MockJmxBean();
        String name = "addc:type===Standard,name=Mock";
        assertFalse(mbsh.registerMBean(bean, name));
    }

    @Test
    public void checkUnRegisterBadName() throws Exception {
        MBeanServerHelper mbsh = MBeanServerHelper.getInstance();
        // Unregistering with an unparsable name returns false.
        String name = "addc:type==Standard,name=Mock";
        assertFalse(mbsh.unregisterMBean(name));
    }
    
    @Test
    public void checkUnRegisterWrongName() throws Exception {
        MBeanServerHelper mbsh = MBeanServerHelper.getInstance();
        // A well-formed name that is not registered also yields false; tests that register under
        // this name unregister it themselves, because after() does not release the platform
        // server.
        String name = "addc:type=Standard,name=Mock";
        assertFalse(mbsh.unregisterMBean(name));
    }
    
}
