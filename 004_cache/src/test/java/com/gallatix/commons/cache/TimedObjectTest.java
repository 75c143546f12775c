/*
 * Checks TimedObject construction, equality and hashing, and rejection of a negative lease time.
 */
package com.gallatix.commons.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TimedObjectTest {

    @Test
    public void checkCtors() throws Exception {

        // A lease of 0 gives a timeout of Long.MAX_VALUE, so two such objects with equal contents
        // have equal timeouts and compare equal.
        TimedObject<String> to = new TimedObject<String>(0, "test");
        assertNotNull(to);
        assertEquals(Long.MAX_VALUE, to.getTimeout());

        TimedObject<String> to2 = new TimedObject<String>(0, "test");
        assertTrue(to.equals(to2));
        assertTrue(to.equals(to));
        assertFalse(to.equals(null));
        assertFalse(to.equals("test"));
        assertEquals(to.hashCode(), to2.hashCode());

        to2 = new TimedObject<String>(0, "test2");
        assertFalse(to.equals(to2));

        // A 20 ms lease gives a clock-based timeout instead of Long.MAX_VALUE, so the timeout
        // alone makes these unequal.
        to2 = new TimedObject<String>(20, "test");
        assertFalse(to.equals(to2));

        // A null payload is handled on either side of equals and hashCode; two null payloads with
        // lease 0 are equal.
        to2 = new TimedObject<String>(0, null);
        assertFalse(to.equals(to2));
        assertNotEquals(to.hashCode(), to2.hashCode());

        to = new TimedObject<String>(0, null);
        to2 = new TimedObject<String>(0, "test");
        assertFalse(to.equals(to2));
        assertNotEquals(to.hashCode(), to2.hashCode());

        to = new TimedObject<String>(0, null);
        to2 = new TimedObject<String>(0, null);
        assertTrue(to.equals(to2));
        assertEquals(to.hashCode(), to2.hashCode());
        
        to = new TimedObject<String>(100, "test");
        // The timeout is the creation time plus the lease, here 100 ms after the current clock,
        // checked within a 3 ms tolerance.
        assertEquals(System.currentTimeMillis() + 100, to.getTimeout(), 3.0F);
    }

    @Test
    public void checkBadCtors() throws Exception {
        try {
            new TimedObject<String>(-23, "test");
            fail("Allowed negative lease time");
        } catch (IllegalArgumentException iae) {
            assertEquals("The lease time must be 0 or positive", iae.getMessage());
        }
    }
    
}
