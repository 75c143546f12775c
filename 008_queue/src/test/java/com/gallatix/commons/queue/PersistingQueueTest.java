/*
 * Tests for PersistingQueue, which is built from a PersistenceConfig, a statistics object and a
 * buffer capacity. The tests check what happens when the in-memory buffer fills: without
 * persistence the overflow is counted as dropped, and with persistence it is written to a store
 * and read back. They also check that put, take and poll throw IllegalStateException after
 * shutdown, and that interruptTake releases a blocked take with null. Stored elements must survive
 * a restart in order. Each test assigns the shared queue field so after() can clear and shut it
 * down, and stats is rebuilt before each test so its counters start at zero.
 */
package com.gallatix.commons.queue;

import static com.gallatix.test.AssertWaiter.retryAssert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallatix.test.Asserter;

import javax.management.ObjectName;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PersistingQueueTest {

    /**
     * Expected statistics text is built with the platform line separator so the string comparison
     * holds on any OS.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Each test assigns this so after() can clean up the last queue it created; ReaderThread keeps
     * its own reference instead.
     */
    PersistingQueue<String> queue;

    /**
     * A new instance per test, so the absolute counts asserted below reflect only that test's puts
     * and reads.
     */
    private DefaultPersistingQueueStatistics<String> stats;

    @BeforeClass
    public static void beforeClass() {
        // Sends Derby's error log into target rather than the working directory.
        System.setProperty("derby.stream.error.file", "target/derby.log");
    }

    @AfterClass
    public static void afterClass() {
        // Removed so later test classes in the same JVM do not inherit the setting.
        System.getProperties().remove("derby.stream.error.file");
    }

    @Before
    public void before() throws Exception {
        stats = new DefaultPersistingQueueStatistics<>(new ObjectName("addc:test=test"));
    }

    @After
    public void after() throws Exception {
        // Null when a test failed before constructing a queue.
        if (queue != null) {
            // Clear and shutdown are wrapped separately so a failing clear still lets shutdown
            // run.
            try {
                queue.clear();
            }
            catch (Exception e) {
                assert e != null;
            }

            try {
                queue.shutdown(null);
            }
            catch (Exception e) {
                assert e != null;
            }

        }
    }

    @Test
    public void checkPutWithoutPersistence() throws Exception {
        String events = "Hallo";

        PersistenceConfig config = new PersistenceConfig();
        config.setPersistent(false);
        // Capacity 10 with persistence off, so of the 20 puts below, 10 fill the buffer and the
        // other 10 must be counted as dropped.
        queue = new PersistingQueue<>(config, stats, 10);

        // The listener is only attached; nothing here asserts on its calls.
        PersistingQueueTransitionListener<String> transitionNotifier = new MockPersistingQueueListener();
        queue.addTransitionListener(transitionNotifier);

        final int overflow = 10;
        final int itemsToPut = 10 + overflow;
        for (int i = 0; i < itemsToPut; i++) {
            queue.put(events);
        }

        assertEquals(itemsToPut, stats.getItemsCreated());
        assertEquals(0, stats.getItemsWrittenToPersistence());
        assertEquals(overflow, stats.getItemsDropped());

        // With persistence off, no persistent store is created.
        assertNull(queue.getPersistentQueue());

    }

    @Test
    public void checkThrottledPutLetsPollFreeSpace() throws Exception {
        PersistenceConfig config = new PersistenceConfig();
        config.setPersistent(false);
        // Capacity 1, so the producer's put finds the buffer already full.
        queue = new PersistingQueue<>(config, stats, 1);
        queue.put("first");

        Thread producer = new Thread() {

            @Override
            public void run() {
                queue.put("second");
            }
        };
        producer.start();
        // The producer finds the buffer full and throttles; the poll meanwhile makes room for it.
        Thread.sleep(5);
        // Removing "first" frees the single slot the waiting producer needs.
        assertEquals("first", queue.poll());
        // Join waits for the producer's put to finish before the counters are read.
        producer.join();
        // Zero drops shows the second element went into the freed slot instead of being discarded.
        assertEquals(0, stats.getItemsDropped());
        assertEquals("second", queue.poll());
    }

    @Test
    public void checkPutAfterShutdown() throws Exception {
        String events = "Hallo";

        PersistenceConfig config = new PersistenceConfig();
        config.setPersistent(false);

        queue = new PersistingQueue<>(config, stats, 10);

        queue.put(events);
        queue.shutdown(null);

        try {
            queue.put(events);
            fail();
        }
        catch (IllegalStateException e) {
            assertEquals("Queue is shutdown", e.getMessage());
        }
    }

    @Test
    public void checkPullTakeAfterShutdown() throws Exception {
        String events = "Hallo";
        PersistenceConfig config = new PersistenceConfig();
        config.setPersistent(false);
        queue = new PersistingQueue<>(config, stats, 10);

        queue.put(events);
        queue.shutdown(null);

        try {
            queue.take();
            fail();
        }
        catch (IllegalStateException e) {
            assertEquals("Queue is shutdown", e.getMessage());
        }

        // Reassigning the field leaves after() to clean up only this second queue; this time
        // shutdown gets a non-null argument and poll, not take, must throw.
        queue = new PersistingQueue<>(config, stats, 10);
        queue.put(events);
        queue.shutdown(events);
        try {
            queue.poll();
            fail();
        }
        catch (IllegalStateException e) {
            assertEquals("Queue is shutdown", e.getMessage());
        }
    }

    @Test
    public void checkInterruptTake() throws Exception {
        String events = "Hallo";
        PersistenceConfig config = new PersistenceConfig();
        config.setPersistent(false);
        queue = new PersistingQueue<>(config, stats, 10);

        // Taking the only element empties the buffer, so the later take on this thread blocks.
        queue.put("Hallo");
        assertEquals("Hallo", queue.take());

        // The helper calls interruptTake after 300 ms and only puts an element 100 ms later.
        Thread th = new Thread() {

            @Override
            public void run() {
                try {
                    sleep(300);
                }
                catch (InterruptedException e) {
                }
                queue.interruptTake();
                try {
                    sleep(100);
                }
                catch (InterruptedException e) {
                }
                queue.put("Hallo");
            }
        };

        // The take must return within 1 s and with null: it was released by interruptTake at about
        // 300 ms, before the helper's put at about 400 ms.
        final long waitTill = System.currentTimeMillis() + 1000;
        th.start();
        String str = queue.take();
        final long now = System.currentTimeMillis();
        assertTrue(now < waitTill);
        assertNull(str);

        // The helper's later put lands after take returned, so it stays in the buffer; the poll is
        // retried until it becomes visible.
        retryAssert(10, 20, new Asserter() {

            @Override
            public void test() throws Exception {
                assertEquals("Hallo", queue.poll());
            }
        });
    }

    @Test
    public void checkTakeInterrupted() throws Exception {
        PersistenceConfig config = new PersistenceConfig();
        config.setPersistent(false);
        queue = new PersistingQueue<>(config, stats, 10);

        // The take blocks until this put at about 200 ms; the 210 ms bound checks that it wakes
        // shortly after the element arrives.
        Thread th = new Thread() {

            @Override
            public void run() {
                try {
                    sleep(200);
                }
                catch (InterruptedException e) {
                }
                queue.put("Hallo");
            }
        };

        th.start();
        long before = System.currentTimeMillis();
        String str = queue.take();
        final long now = System.currentTimeMillis();
        assertNotNull(str);
        assertEquals("Hallo", str);
        assertTrue((now - before) < 210);
    }

    @Test
    public void checkTakeWithoutPersistence() throws Exception {
        PersistenceConfig config = new PersistenceConfig();
        config.setPersistent(false);
        queue = new PersistingQueue<>(config, stats, 10);

        final int itemsToPut = 10;

        final String events = "Hallo";

        for (int i = 0; i < itemsToPut; i++) {
            queue.put(events);
        }

        // The reader takes exactly the 10 buffered elements, and each take must return a non-null
        // value.
        Thread readingThread = new Thread() {

            @Override
            public void run() {
                for (int i = itemsToPut - 1; i >= 0; i--) {
                    String batch = queue.take();
                    assertNotNull(batch);
                }
            }
        };

        readingThread.start();

        retryAssert(5, 30, new Asserter() {

            @Override
            public void test() throws Exception {
                assertTrue(queue.getPayloadBuffer().isEmpty());
            }
        });

        // Called before join so a reader still blocked in take cannot hang the test.
        queue.interruptTake();

        readingThread.join();

        // Nothing comes from persistence when it is disabled.
        assertEquals(0, stats.getItemsReadFromPersistence());
    }

    @Test
    public void checkWithPersistence() throws Exception {
        final int overflow = 10;

        String events = "Hallo";

        PersistenceConfig config = new PersistenceConfig();
        config.setPersistent(true);
        config.setDataBaseLocation("memory:");
        config.setDataBaseName("test");
        // The "memory:" location keeps the Derby store in memory, so nothing survives the test.
        queue = new PersistingQueue<>(config, stats, true, 10, null);

        PersistingQueueStateListener listener = new MockPersistingQueueStateListener();
        queue.addListener(listener);

        final int itemsToPut = 10 + overflow;
        assertNotNull(queue.getPersistentQueue());
        for (int i = 0; i < itemsToPut; i++) {
            queue.put(events);
        }
        // After 20 puts the buffer is full and the 10 extra elements went to the store rather than
        // being dropped.
        assertEquals(0, queue.getPayloadBuffer().remainingCapacity());
        assertEquals(overflow, stats.getItemsWrittenToPersistence());

        ReaderThread readingThread = new ReaderThread(queue);
        readingThread.setTarget(itemsToPut);
        readingThread.start();

        retryAssert(5, 30, new Asserter() {

            @Override
            public void test() throws Exception {
                assertTrue(queue.getPayloadBuffer().isEmpty());
            }
        });

        queue.interruptTake();

        readingThread.join();

        assertEquals(itemsToPut, readingThread.getItemsRead());

        // 20 received and 0 dropped; the 10 elements that went to the store (to queue) all came
        // back (from queue).
        assertEquals("PersistingQueue statistics:" + LINE_SEPARATOR + "Elements received   : 20" + LINE_SEPARATOR
                + "Elements dropped    : 0" + LINE_SEPARATOR + "Elements to queue   : 10" + LINE_SEPARATOR + "Elements from queue : 10" + LINE_SEPARATOR,
                stats.getQueueStatistics());
    }

    @Test
    public void checkPersistenceWithStartup() throws Exception {
        final int overflow = 10;

        String event = "Hallo";

        String recoveryDir = "target/data";

        String feedId = "test2";
        PersistenceConfig config = new PersistenceConfig();
        config.setPersistent(true);
        config.setDataBaseLocation("target/data");
        config.setDataBaseName("test2");
        // An on-disk location under target/data, so the stored elements outlive this queue and
        // reach the second instance.
        queue = new PersistingQueue<>(config, stats, false, 10, new MockElementSerializer());

        assertTrue(queue.isPersistent());
        final int itemsToPut = 10 + overflow;
        for (int i = 0; i < itemsToPut; i++) {
            queue.put(event);
        }
        assertEquals(0, queue.getPayloadBuffer().remainingCapacity());
        assertEquals(overflow, stats.getItemsWrittenToPersistence());
        // Shutdown also writes the 10 buffered elements to the store, raising the written count
        // from 10 to 20.
        queue.shutdown(null);

        assertTrue(queue.isShutdown());
        assertEquals(itemsToPut, stats.getItemsWrittenToPersistence());

        // A new queue on the same config and stats must deliver all 20 elements, each counted as
        // read from persistence.
        queue = new PersistingQueue<>(config, stats, false, 10, new MockElementSerializer());

        assertTrue(queue.isPersistent());

        ReaderThread readingThread = new ReaderThread(queue);
        readingThread.setTarget(itemsToPut);
        readingThread.start();

        retryAssert(10, 30, new Asserter() {

            @Override
            public void test() throws Exception {
                assertTrue(queue.getPayloadBuffer().isEmpty());
            }
        });

        queue.interruptTake();

        readingThread.join();

        assertEquals(itemsToPut, readingThread.getItemsRead());
        assertEquals(itemsToPut, stats.getItemsReadFromPersistence());

    }

    @Test
    public void checkStoredInOrderAfterRestart() throws Exception {
        PersistenceConfig config = new PersistenceConfig();
        config.setPersistent(true);
        config.setDataBaseLocation("target/data");
        config.setDataBaseName("order");
        queue = new PersistingQueue<>(config, stats, 10);
        for (int i = 0; i < 4; i++) {
            queue.put("e" + i);
        }
        // The four buffered elements go to the store.
        queue.shutdown(null);

        // The restarted queue loads all four into its buffer, so a new put cannot overtake them.
        queue = new PersistingQueue<>(config, stats, 10);
        queue.put("e4");
        // The four reloaded elements come out before the one put after the restart.
        for (int i = 0; i < 5; i++) {
            assertEquals("e" + i, queue.poll());
        }
    }

    /**
     * Counts non-null results of take until the target is reached; nulls produced by interruptTake
     * are not counted, so the loop keeps taking.
     */
    private static class ReaderThread extends Thread {

        private int target;

        private int itemsRead;

        private final PersistingQueue<String> queue;

        ReaderThread(PersistingQueue<String> queue) {
            this.queue = queue;
        }

        /**
         * Also resets the count; must be called before start.
         */
        public void setTarget(int target) {
            this.target = target;
            this.itemsRead = 0;
        }

        @Override
        public void run() {
            do {
                String str = queue.take();
                if (str != null) {
                    itemsRead++;
                }
            } while (itemsRead != target);
        }

        /**
         * Read only after join, which makes the reader thread's writes to itemsRead visible
         * without volatile.
         */
        public int getItemsRead() {
            return itemsRead;
        }
    }

}
