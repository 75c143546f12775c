/*
 * Exercises ExpiringCache with a 100 ms lease and a 50 ms check period, created fresh before each
 * test and destroyed after it. The tests put entries at staggered times and sleep for fixed
 * intervals. They then read the contents through getObjects, size and isEmpty to see which entries
 * have outlived their lease. A separate test checks that a zero or negative lease time or check
 * period is rejected with an IllegalArgumentException carrying a specific message.
 */
package com.gallatix.commons.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ExpiringCacheTest {

    private ExpiringCache<String> cache;

    @Before
    public void before() throws Exception {
        cache = new ExpiringCache<String>(100, 50);
    }

    @After
    public void after() throws Exception {
        cache.destroy();
    }

    @Test
    public void checkExpiringObjects() throws Exception {
        cache.put("one", "one");
        assertEquals(1, cache.size());

        Thread.sleep(50);

        cache.put("two", "two");
        assertTrue(cache.getListeners().isEmpty());
        List<String> list = cache.getObjects();
        assertFalse(list.isEmpty());
        assertEquals(2, list.size());
        assertEquals(2, cache.size());

        // By now "one" is about 110 ms old, past its 100 ms lease, while "two" is only about 60 ms
        // old, so exactly one entry should remain.
        Thread.sleep(60);

        list = cache.getObjects();
        assertFalse(list.isEmpty());
        assertEquals(1, list.size());

        // A further 100 ms puts "two" at about 160 ms, so the cache should be empty.
        Thread.sleep(100);

        list = cache.getObjects();
        assertTrue(list.isEmpty());
        assertTrue(cache.isEmpty());

        cache.put("one", "one");
        assertEquals(1, cache.size());
        cache.remove("one");
        assertTrue(cache.isEmpty());
    }

    @Test
    public void checkTouchedObjects() throws Exception {
        assertTrue(cache.getListeners()
                        .isEmpty());

        String one = "one";
        String two = "two";

        cache.put(one, one);

        Thread.sleep(50);

        cache.put(two, two);
        List<String> list = cache.getObjects();
        assertFalse(list.isEmpty());
        assertEquals(2, list.size());

        // This read of "one" happens at about 50 ms. The count still drops to one after the next
        // sleep, so the read is expected not to push "one" past its original 100 ms deadline.
        cache.get("one");

        Thread.sleep(60);

        list = cache.getObjects();
        assertFalse(list.isEmpty());
        assertEquals(1, list.size());

        Thread.sleep(100);

        list = cache.getObjects();
        assertTrue(list.isEmpty());

        cache.put(one, one);

        assertEquals(one, cache.remove("one"));
        // The first argument is only the failure message; removing a key that is already gone is
        // expected to return null.
        assertNull(one, cache.remove("one"));

        cache.put(one, one);
        cache.put(two, two);

        assertEquals(2, cache.getCache()
                        .size());
    }

    @Test
    public void checkBadCtorsParama() throws Exception {
        try {
            // Zero and negative values are each tried for both arguments, the lease first and the
            // check period second.
            cache = new ExpiringCache<String>(0, 50);
            fail("Allowed illegal value");
        } catch (IllegalArgumentException e) {
            assertEquals("The requested lease time must be a positive integer", e.getMessage());
        }
        try {
            cache = new ExpiringCache<String>(-100, 50);
            fail("Allowed illegal value");
        } catch (IllegalArgumentException e) {
            assertEquals("The requested lease time must be a positive integer", e.getMessage());
        }
        try {
            cache = new ExpiringCache<String>(100, 0);
            fail("Allowed illegal value");
        } catch (IllegalArgumentException e) {
            assertEquals("The period between checks of the cache must be a positive integer",
                         e.getMessage());
        }
        try {
            cache = new ExpiringCache<String>(100, -50);
            fail("Allowed illegal value");
        } catch (IllegalArgumentException e) {
            assertEquals("The period between checks of the cache must be a positive integer",
                         e.getMessage());
        }
    }

}
