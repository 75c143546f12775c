/*
 * Runs PersistingQueueReader over a PersistingQueue with persistence turned off and a
 * MockPayloadDispatcher. The test thread changes the dispatcher's fail flags while the reader's
 * own thread dispatches, which covers success, recoverable failure and non-recoverable failure.
 * Each test puts items and then waits through AssertWaiter for the dispatcher counter, the
 * listener flags or the reader's shutdown state to reach the expected values. before() builds a
 * new statistics object and a new queue for every test, and cleanup() clears the queue and shuts
 * it down afterwards.
 */
package com.gallatix.commons.queue;

import com.gallatix.commons.statistcs.collector.StatisticsFactory;
import com.gallatix.test.AssertWaiter;
import com.gallatix.test.Asserter;

import javax.management.ObjectName;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reader tests
 * 
 */
public class PersistingQueueReaderTest {

    private DefaultPersistingQueueStatistics<String> stats;
    private PersistingQueue<String> queue;

    @BeforeClass
    public static void beforeClass() {
        // Sends Derby's error log to target for this test class; afterClass removes the property
        // again.
        System.setProperty("derby.stream.error.file", "target/derby.log");
    }


    @AfterClass
    public static void afterClass() {
        System.getProperties().remove("derby.stream.error.file");
    }


    @Before
    public void before() throws Exception {
        // Statistics are reset before each new stats object is created, because every test reuses
        // the same ObjectName.
        StatisticsFactory.reset();
        stats = new DefaultPersistingQueueStatistics<String>(new ObjectName("addc:test=test"));
        PersistenceConfig config = new PersistenceConfig();
        // Persistence is turned off, so the queue is built without setting a database location or
        // name.
        config.setPersistent(false);
        queue = new PersistingQueue<String>(config, stats, false, 10,
                new MockElementSerializer());
    }

    @After
    public void cleanup() throws Exception {
        if (queue != null) {
            try {
                // Exceptions from clear or shutdown are caught here so that cleanup does not fail
                // a test.
                queue.clear();
            } catch (Exception e) {
                assert (e != null);
            }
            try {
                queue.shutdown(null);
            } catch (Exception e) {
                assert (e != null);
            }
        }
    }

    @Test
    public void checkNormal() throws Exception {
        // The mock counts only successful dispatches; once its fail flag is set it throws instead
        // of counting.
        final MockPayloadDispatcher dispatcher = new MockPayloadDispatcher();
        final PersistingQueueReader<String> reader = new PersistingQueueReader<String>(queue,
                "test-thread", dispatcher);
        reader.start();
        for (int i = 0; i < 5; i++) {
            queue.put("Test");
        }
        AssertWaiter.retryAssert(5, 30, new Asserter() {
            @Override
            public void test() throws Exception {
                Assert.assertEquals(5, dispatcher.getCounter());
            }
        });
        // The reader keeps running after successful dispatches until shutdown() is called.
        Assert.assertFalse(reader.isShutdown());
        reader.shutdown();
        Assert.assertTrue(reader.isShutdown());
    }

    @Test
    public void checkFailWithRecover() throws Exception {
        final MockPayloadDispatcher dispatcher = new MockPayloadDispatcher();
        final PersistingQueueReader<String> reader = new PersistingQueueReader<String>(queue,
                "test-thread", dispatcher);
        // The listener registers itself with the reader in its constructor, so it is in place
        // before start().
        final MockReaderListener listener = new MockReaderListener(reader);
        reader.start();
        for (int i = 0; i < 5; i++) {
            queue.put("Test");
        }
        AssertWaiter.retryAssert(5, 30, new Asserter() {
            @Override
            public void test() throws Exception {
                Assert.assertEquals(5, dispatcher.getCounter());
            }
        });
        // With failNonRecoverable false, the mock throws a DispatcherException marked recoverable,
        // with a retry delay of 100.
        dispatcher.setFail(true);
        dispatcher.setFailNonRecoverable(false);
        dispatcher.setRetryDelay(100);
        queue.put("Test");
        AssertWaiter.retryAssert(10, 30, new Asserter() {
            @Override
            public void test() throws Exception {
                Assert.assertTrue(listener.isDispatcherError());
            }
        });
        // The listener counts only onProcess calls without an exception, so it stays at the five
        // earlier successes.
        Assert.assertEquals(5, listener.getCount());
        // Once the failure is switched off, a counter of 6 shows that the failed "Test" was
        // dispatched again and not dropped.
        dispatcher.setFail(false);
        AssertWaiter.retryAssert(50, 50, new Asserter() {
            @Override
            public void test() throws Exception {
                Assert.assertEquals(6, dispatcher.getCounter());
            }
        });
        reader.shutdown();
    }

    @Test
    public void checkPromptAfterRecovery() throws Exception {
        final MockPayloadDispatcher dispatcher = new MockPayloadDispatcher();
        final PersistingQueueReader<String> reader = new PersistingQueueReader<String>(queue,
                "test-thread", dispatcher);
        final MockReaderListener listener = new MockReaderListener(reader);
        // failNonRecoverable keeps its default of false, so the very first dispatch fails
        // recoverably.
        dispatcher.setFail(true);
        dispatcher.setRetryDelay(100);
        reader.start();
        queue.put("Test");
        AssertWaiter.retryAssert(10, 30, new Asserter() {
            @Override
            public void test() throws Exception {
                Assert.assertTrue(listener.isDispatcherError());
            }
        });
        dispatcher.setFail(false);
        // The retry comes after the first back-off of 1 s.
        AssertWaiter.retryAssert(30, 100, new Asserter() {
            @Override
            public void test() throws Exception {
                Assert.assertEquals(1, dispatcher.getCounter());
            }
        });
        // Recovered: the next dispatch waits for no back-off (the next would be 2 s).
        queue.put("Test");
        AssertWaiter.retryAssert(10, 50, new Asserter() {
            @Override
            public void test() throws Exception {
                Assert.assertEquals(2, dispatcher.getCounter());
            }
        });
        reader.shutdown();
    }

    @Test
    public void checkFailWithNoRecover() throws Exception {
        final MockPayloadDispatcher dispatcher = new MockPayloadDispatcher();
        final PersistingQueueReader<String> reader = new PersistingQueueReader<String>(queue,
                "test-thread", dispatcher);
        reader.start();
        for (int i = 0; i < 5; i++) {
            queue.put("Test");
        }
        AssertWaiter.retryAssert(5, 30, new Asserter() {
            @Override
            public void test() throws Exception {
                Assert.assertEquals(5, dispatcher.getCounter());
            }
        });
        dispatcher.setFail(true);
        // The exception is now marked non-recoverable, which is expected to make the reader shut
        // itself down.
        dispatcher.setFailNonRecoverable(true);
        queue.put("Whoops");
        AssertWaiter.retryAssert(5, 30, new Asserter() {
            @Override
            public void test() throws Exception {
                Assert.assertTrue(reader.isShutdown());
            }
        });
        // The counter stays at 5 because "Whoops" was never dispatched successfully.
        Assert.assertEquals(5, dispatcher.getCounter());
        // Calling shutdown() on a reader that has already shut itself down is expected to return
        // normally.
        reader.shutdown();
    }


}
