/*
 * Checks that UserDetails splits its comma-separated details string into a password, taken from
 * the first field, and roles, taken from the rest. It also checks that null arguments are rejected
 * with NullPointerExceptions whose messages name the argument.
 */
package com.gallatix.commons.jmx.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import org.junit.Test;

public class UserDetailsTest {

    @Test
    public void checkCtor() throws Exception {
        UserDetails details = new UserDetails("jdoe", "examplecorp,jmxAdmin,jmxMonitor");
        assertNotNull(details);
        assertEquals("jdoe", details.getUserName());
        // These use the assert statement, which is evaluated only when the JVM runs with
        // assertions enabled.
        assert (details.getRoles().contains("jmxAdmin"));
        assert (details.getRoles().contains("jmxMonitor"));
        assertEquals("examplecorp", details.getPasswd());
    }

    @Test
    public void checkBadCtor() throws Exception {
        try {
            new UserDetails("jdoe", null);
            fail();
        }
        catch (NullPointerException e) {
            assertEquals("details cannot be null", e.getMessage());
        }
        try {
            new UserDetails(null, "examplecorp,jmxAdmin,jmxMonitor");
            fail();
        }
        catch (NullPointerException e) {
            assertEquals("userName cannot be null", e.getMessage());
        }
    }

}
