/*
 * Checks that GetPropertyAction reads its system property afresh on each
 * AccessController.doPrivileged call rather than once at construction.
 */
package com.gallatix.commons.jmx.auth;

import java.security.AccessController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import org.junit.Test;

public class GetPropertyActionTest {

    private static final String propName = "jmx.remote.x.mlet.allow.getMBeansFromURL";

    @Test
    public void check() throws Exception {
        // One action is reused for all four calls: it gives null while the property is unset, the
        // set value after each setProperty, and null again once the property is removed.
        GetPropertyAction propAction = new GetPropertyAction(propName);
        assertNull(AccessController.doPrivileged(propAction));
        System.setProperty(propName, "true");
        assertTrue(Boolean.valueOf((String) AccessController.doPrivileged(propAction)));
        System.setProperty(propName, "false");
        assertFalse(Boolean.valueOf((String) AccessController.doPrivileged(propAction)));
        System.getProperties().remove(propName);
        assertNull(AccessController.doPrivileged(propAction));
    }

}
