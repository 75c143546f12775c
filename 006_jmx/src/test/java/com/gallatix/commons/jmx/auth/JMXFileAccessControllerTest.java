/*
 * Checks JMXFileAccessController's role checks by replacing the static Subject.getSubject with a
 * PowerMock stub that returns a mocked Subject. The roles the controller checks are placed in the
 * subject's public credentials. The first constructor argument grants write and read access, the
 * second read access only. With no subject in context, a read check passes.
 */
package com.gallatix.commons.jmx.auth;

import java.security.AccessControlContext;
import java.security.Principal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Matchers;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.PowerMockRunner;

/**
 * Leaves javax.management classes to the system class loader, so JMXPrincipal and related types
 * are not reloaded by PowerMock's loader.
 */
@RunWith(PowerMockRunner.class)
@PowerMockIgnore("javax.management.*")
public class JMXFileAccessControllerTest {

    /**
     * The controller is prepared alongside Subject because PowerMock intercepts a static call to a
     * system class by modifying the class that makes the call.
     */
    @PrepareForTest({JMXFileAccessController.class, Subject.class})
    @PowerMockIgnore("com.gallatix.commons.i18n.*")
    @Test
    public void checkReadPerms() throws Exception {
        PowerMockito.mockStatic(Subject.class);
        final Subject subject = PowerMockito.mock(Subject.class);
        // Any AccessControlContext yields the mocked subject, so the controller sees it whatever
        // context it passes.
        PowerMockito.when(Subject.getSubject(Matchers.any(AccessControlContext.class))).thenReturn(subject);
        final Set<Principal> principals = new HashSet<Principal>();
        principals.add(new JMXPrincipal("examplecorp"));
        final Set<Object> roles = new HashSet<Object>();
        // JmxMonitor is the read-only role, given second to the constructor below.
        roles.add("JmxMonitor");
        PowerMockito.when(subject.getPrincipals()).thenReturn(principals);
        PowerMockito.when(subject.getPublicCredentials()).thenReturn(roles);
        // Private credentials are stubbed empty, so the only role available is in the public
        // credentials.
        PowerMockito.when(subject.getPrivateCredentials()).thenReturn(Collections.EMPTY_SET);
        JMXFileAccessController ctl = new JMXFileAccessController("JmxAdmin", "JmxMonitor");
        assertNotNull(ctl);
        ctl.checkAccess(JMXAccessController.AccessType.READ);
        try {
            // A read-only role asking for WRITE must raise SecurityException with exactly this
            // message; fail() turns a silent pass into a test failure.
            ctl.checkAccess(JMXAccessController.AccessType.WRITE);
            fail();
        }
        catch (SecurityException e) {
            assertEquals("Access denied: Invalid access level for requested MBeanServer operation.", e.getMessage());
        }
    }
    @PrepareForTest({JMXFileAccessController.class, Subject.class})
    @PowerMockIgnore("com.gallatix.commons.i18n.*")
    @Test
    public void checkWritePerms() throws Exception {
        PowerMockito.mockStatic(Subject.class);
        final Subject subject = PowerMockito.mock(Subject.class);
        PowerMockito.when(Subject.getSubject(Matchers.any(AccessControlContext.class))).thenReturn(subject);
        final Set<Principal> principals = new HashSet<Principal>();
        principals.add(new JMXPrincipal("examplecorp"));
        final Set<Object> roles = new HashSet<Object>();
        // JmxAdmin, the first constructor argument, allows both READ and WRITE.
        roles.add("JmxAdmin");
        PowerMockito.when(subject.getPrincipals()).thenReturn(principals);
        PowerMockito.when(subject.getPublicCredentials()).thenReturn(roles);
        PowerMockito.when(subject.getPrivateCredentials()).thenReturn(Collections.EMPTY_SET);
        JMXFileAccessController ctl = new JMXFileAccessController("JmxAdmin", "JmxMonitor");
        assertNotNull(ctl);
        ctl.checkAccess(JMXAccessController.AccessType.READ);
        ctl.checkAccess(JMXAccessController.AccessType.WRITE);
    }

    @PrepareForTest({JMXFileAccessController.class, Subject.class})
    @PowerMockIgnore("com.gallatix.commons.i18n.*")
    @Test
    public void checkNoSubject() throws Exception {
        PowerMockito.mockStatic(Subject.class);
        // With a null subject there is no authenticated caller, and the READ check is expected to
        // return without throwing.
        PowerMockito.when(Subject.getSubject(Matchers.any(AccessControlContext.class))).thenReturn(null);
        JMXFileAccessController ctl = new JMXFileAccessController("JmxAdmin", "JmxMonitor");
        assertNotNull(ctl);
        ctl.checkAccess(JMXAccessController.AccessType.READ);
    }

}
