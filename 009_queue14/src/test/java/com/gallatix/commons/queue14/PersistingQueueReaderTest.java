/*
 * Runs a PersistingQueueReader thread against a PersistingQueue backed by an in-memory Derby queue
 * with a buffer of 20, and checks dispatching through the mocks' recorded effects. The reader
 * works on its own thread, so every check goes through AssertWaiter.retryAssert, which sleeps and
 * then retries the condition up to a fixed number of attempts.
 */
package com.gallatix.commons.queue14;

import com.gallatix.test.AssertWaiter;
import com.gallatix.test.Asserter;

import junit.framework.TestCase;

public class PersistingQueueReaderTest extends TestCase {

	private DefaultPersistingQueueStatistics stats;
	private PersistingQueue queue;

	public void setUp() throws Exception {

		System.setProperty("derby.stream.error.file", "target/derby.log");

		stats = new DefaultPersistingQueueStatistics();

		PersistentQueue persistentQueue = new PersistentQueueDerby("memory:", false, "testFeed", new DefaultElementSerializer());
		queue = new PersistingQueue(persistentQueue, stats, 20);
	}

	public void tearDown() throws Exception {

		System.getProperties().remove("derby.stream.error.file");
	}

	public void testSimple() throws Exception {

		final MockPayloadDispatcher dispatcher = new MockPayloadDispatcher();
		final PersistingQueueReader reader = new PersistingQueueReader(queue, "test-thread", dispatcher);
		reader.start();

		for (int i = 0; i < 10; i++) {
			queue.put("Test");
		}

		AssertWaiter.retryAssert(5, 100L, new Asserter() {

			public void test() throws Exception {

				// At least 10, not exactly 10, so extra dispatches do not fail the test.
				assertTrue(10 <= dispatcher.getCounter());
			}
		});

		reader.shutdown();
	}

	public void testWithFail() throws Exception {

		final MockPayloadDispatcher dispatcher = new MockPayloadDispatcher();
		final PersistingQueueReader reader = new PersistingQueueReader(queue, "test-thread", dispatcher);

		final MockReaderListener listener = new MockReaderListener();
		reader.addListener(listener);
		reader.start();

		for (int i = 0; i < 5; i++) {
			queue.put("Test");
		}

		// Five attempts, each after a 30 ms sleep, give the reader about 150 ms to dispatch all
		// five items.
		AssertWaiter.retryAssert(5, 30L, new Asserter() {

			public void test() throws Exception {

				assertEquals(5, dispatcher.getCounter());
			}
		});

		// Switching the mock to non-recoverable failure makes the next dispatch throw; the
		// listener must then see the error and the reader must shut itself down.
		dispatcher.setFail(true);
		dispatcher.setFailNonRecoverable(true);
		queue.put("Test");

		AssertWaiter.retryAssert(5, 30L, new Asserter() {

			public void test() throws Exception {

				assertTrue(listener.isDispatcherError());
			}
		});

		AssertWaiter.retryAssert(5, 30L, new Asserter() {

			public void test() throws Exception {

				assertTrue(reader.isShutdown());
			}
		});

		reader.shutdown();
	}
}
