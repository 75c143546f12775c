/*
 * Tests that the OrbHolder singleton accepts exactly one ORB: it starts empty, returns the first
 * ORB it is given, and then refuses any further registration. The starting-null check holds only
 * if nothing else in the same JVM has set an ORB first.
 */
package com.gallatix.commons.iiop;

import org.junit.Test;
import org.omg.CORBA.ORB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class OrbHolderTest {

    @Test
    public void checkGetSet() throws Exception {
        ORB orb = ORB.init();
        assertNotNull(orb);
        assertNull(OrbHolder.getInstance().getOrb());
        OrbHolder.getInstance().setOrb(orb);
        assertNotNull(OrbHolder.getInstance().getOrb());
        assertEquals(orb, OrbHolder.getInstance().getOrb());

        try {
            // Registering even the identical ORB a second time must throw.
            OrbHolder.getInstance().setOrb(orb);
            fail("ORB already registered");
        }
        catch (OrbAlreadyExistsException e) {
            assertEquals("An Orb has already been initialized", e.getMessage());
        }
    }

}
