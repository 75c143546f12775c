/*
 * Exercises TimedCache with a 200 ms lease and a 50 ms sweep period, rebuilt before each test and
 * destroyed after it. Entries leave the cache on its periodic sweep, so the later checks go
 * through AssertWaiter.retryAssert instead of a single fixed sleep. The tests cover plain expiry
 * and an entry that is read before it expires. They also cover a listener that removes itself
 * while being notified, and a listener receiving the flushed objects through FlushEvent.
 */
package com.gallatix.commons.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallatix.test.AssertWaiter;
import com.gallatix.test.Asserter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TimedCacheTest {

    TimedCache<String> cache;

    @Before
    public void before() throws Exception {
        cache = new TimedCache<String>(200, 50);
    }

    @After
    public void after() throws Exception {
        cache.destroy();
    }
    
    @Test
    public void checkExpiringObjects() throws Exception {
        String one = "one";
        String two = "two";

        cache.put(one, one);

        Thread.sleep(50);

        cache.put(two, two);
        assertFalse(cache.getObjects()
                         .isEmpty());
        assertEquals(2, cache.getObjects()
                         .size());
        // "one" was put about 50 ms before "two", so it reaches its 200 ms lease first and the
        // count should fall to one before both are gone.
        AssertWaiter.retryAssert(20, 10, new Asserter() {

            @Override
            public void test() throws Exception {
                assertFalse(cache.getObjects()
                                 .isEmpty());
                assertEquals(1, cache.getObjects()
                                 .size());
            }
        });
        AssertWaiter.retryAssert(20, 10, new Asserter() {

            @Override
            public void test() throws Exception {
                assertTrue(cache.getObjects()
                                .isEmpty());
            }
        });
    }

    @Test
    public void checkTouchedObjects() throws Exception {

        String one = "one";
        String two = "two";

        cache.put(one, one);

        Thread.sleep(50);

        cache.put(two, two);
        assertFalse(cache.getObjects()
                         .isEmpty());
        assertEquals(2, cache.getObjects()
                         .size());

        // Unlike the plain expiry test, reading "one" here is expected to keep both entries
        // present in the next check instead of letting "one" go first.
        cache.get("one");

        AssertWaiter.retryAssert(20, 10, new Asserter() {

            @Override
            public void test() throws Exception {
                assertFalse(cache.getObjects()
                                 .isEmpty());
                assertEquals(2, cache.getObjects()
                                 .size());
            }
        });

        AssertWaiter.retryAssert(20, 10, new Asserter() {
            @Override
            public void test() throws Exception {
                assertTrue(cache.getObjects()
                                .isEmpty());
            }
        });
    }

    @Test
    public void checkListenerRemovingItself() throws Exception {
        // The listener calls removeListener from inside its own objectsFlushed callback, so the
        // listener set changes while the cache is calling back into it.
        cache.addListener(new FlushableListener<String>() {

            @Override
            public void objectsFlushed(FlushEvent<String> event) {
                cache.removeListener(this);
            }
        });
        cache.put("one", "one");
        // The sweeps must go on after a listener has removed itself in its callback.
        AssertWaiter.retryAssert(40, 10, new Asserter() {

            @Override
            public void test() throws Exception {
                assertTrue(cache.getCache()
                                .isEmpty());
            }
        });
    }

    @Test
    public void checkListenExpires() throws Exception {
        final MockListener listener = new MockListener();
        cache.addListener(listener);

        assertEquals(1, cache.getListeners()
                             .size());

        String one = "one";
        String two = "two";

        cache.put("one", "one");
        cache.put("two", "two");

        assertFalse(cache.getObjects()
                         .isEmpty());

        AssertWaiter.retryAssert(20, 10, new Asserter() {
            @Override
            public void test() throws Exception {
                assertEquals(2, cache.getObjects()
                                     .size());
            }
        });

        // The first sweep runs well before the 200 ms lease ends, so the first event is expected
        // to carry an empty list while both entries are still cached.
        listener.getLatch()
                .await();
        assertTrue(listener.getFlushed()
                           .isEmpty());
        assertFalse(cache.isEmpty());

        AssertWaiter.retryAssert(20, 10, new Asserter() {
            @Override
            public void test() throws Exception {
                // A fresh latch is created on each attempt, so the await blocks until a sweep that
                // happens after the reset rather than one already counted.
                listener.resetLatch();
                listener.getLatch()
                        .await();
                assertTrue(cache.isEmpty());
            }
        });

        assertFalse(listener.getFlushed()
                            .isEmpty());

        // The listener keeps only the latest event's list, so this expects both keys, put back to
        // back, to expire in the same sweep.
        AssertWaiter.retryAssert(20, 10, new Asserter() {
            @Override
            public void test() throws Exception {
                assertEquals(2, listener.getFlushed()
                                        .size());
                assertTrue(listener.getFlushed()
                                   .contains("one"));
                assertTrue(listener.getFlushed()
                                   .contains("two"));
            }
        });

        cache.removeListener(listener);
        assertTrue(cache.getListeners()
                        .isEmpty());
    }
}
