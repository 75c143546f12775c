/*
 * Tests PersistingQueue with and without a persistent store: handling items beyond capacity,
 * blocking take, and recovering items spilled to Derby, also across a shutdown and restart. Items
 * beyond the in-memory buffer's capacity are either dropped (no store) or written to persistence,
 * which the tests check through DefaultPersistingQueueStatistics. Readers run on separate threads:
 * the test waits with AssertWaiter until the buffer is empty, then calls interruptTake so the
 * blocked take returns and the thread can be joined. tearDown clears and shuts down whatever queue
 * the test left in the field.
 */
package com.gallatix.commons.queue14;

import com.gallatix.test.AssertWaiter;
import com.gallatix.test.Asserter;

import junit.framework.TestCase;

public class PersistingQueueTest extends TestCase {

	private PersistingQueue queue;
	private DefaultPersistingQueueStatistics stats;

	public void setUp() throws Exception {

		System.setProperty("derby.stream.error.file", "target/derby.log");

		stats = new DefaultPersistingQueueStatistics();
	}

	public void tearDown() throws Exception {

		System.getProperties().remove("derby.stream.error.file");

		if (queue != null) {

			try {
				// Each cleanup step has its own try, so a failing clear does not prevent shutdown.
				queue.clear();
			}

			catch (final Exception e) {
				assert e != null;
			}

			try {
				queue.shutdown(null);
			}

			catch (final Exception e) {
				assert e != null;
			}

		}
	}

	public void testPutWithoutPersistence() throws Exception {

		final String events = "Hallo";
		// A null persistent queue means there is no store: putting maxSize plus 10 items must drop
		// exactly the 10 extra and write none to persistence.
		queue = new PersistingQueue(null, stats, 10);

		final PersistingQueueTransitionListener transitionNotifier = new MockPersistingQueueListener();
		queue.addTransitionListener(transitionNotifier);

		final int overflow = 10;

		final int itemsToPut = queue.getPayloadBuffer().maxSize() + overflow;

		for (int i = 0; i < itemsToPut; i++) {

			queue.put(events);
		}

		assertEquals(0, stats.getItemsWrittenToPersistence());
		assertEquals(overflow, stats.getItemsDropped());
	}

	public void testTakeWithoutPersistence() throws Exception {

		queue = new PersistingQueue(null, stats, 10);

		final int itemsToPut = queue.getPayloadBuffer().maxSize();
		assertFalse(queue.isBufferFull());

		final String events = "Hallo";

		for (int i = 0; i < itemsToPut; i++) {
			queue.put(events);
		}

		final Thread readingThread = new Thread() {

			@Override
			public void run() {

				// Counts down from maxSize - 1, so after each take the buffer size must equal i:
				// with 10 items it goes 9, 8, ... 0.
				for (int i = PersistingQueueTest.this.queue.getPayloadBuffer().maxSize() - 1; i >= 0; i--) {

					final String batch = (String) PersistingQueueTest.this.queue.take();

					assertNotNull(batch);
					assertEquals(i, PersistingQueueTest.this.queue.getPayloadBuffer().size());
				}
			}
		};

		readingThread.start();

		AssertWaiter.retryAssert(5, 30L, new Asserter() {

			public void test() throws Exception {

				assertTrue(queue.getPayloadBuffer().isEmpty());
			}
		});

		queue.interruptTake();

		readingThread.join();
	}

	public void testPersistence() throws Exception {

		final int overflow = 10;
		final String events = "Hallo";

		PersistentQueue persistentQueue = new PersistentQueueDerby("memory:", false, "test", new DefaultElementSerializer());
		// Here the 10 items beyond capacity go to Derby instead of being dropped, and the reader
		// must receive all 20.
		queue = new PersistingQueue(persistentQueue, stats, 10);

		final int itemsToPut = queue.getPayloadBuffer().maxSize() + overflow;
		for (int i = 0; i < itemsToPut; i++) {
			queue.put(events);
		}

		assertTrue(queue.isBufferFull());
		assertEquals(overflow, stats.getItemsWrittenToPersistence());

		final ReaderThread readingThread = new ReaderThread(queue);
		readingThread.start();

		AssertWaiter.retryAssert(5, 30L, new Asserter() {

			public void test() throws Exception {

				assertTrue(queue.getPayloadBuffer().isEmpty());
			}
		});

		queue.interruptTake();

		readingThread.join();

		assertEquals(itemsToPut, readingThread.getItemsRead());
	}

	public void testPersistenceWithStartup() throws Exception {

		final int overflow = 10;
		final String event = "Hallo";

		final String recoveryDir = "target/data";
		final String feedId = "test2";

		PersistentQueue persistentQueue = new PersistentQueueDerby(recoveryDir, false, feedId, new DefaultElementSerializer());

		queue = new PersistingQueue(persistentQueue, stats, 10);

		assertTrue(queue.isPersistent());

		final int itemsToPut = queue.getPayloadBuffer().maxSize() + overflow;

		for (int i = 0; i < itemsToPut; i++) {
			queue.put(event);
		}

		assertTrue(queue.isBufferFull());
		assertEquals(overflow, stats.getItemsWrittenToPersistence());

		// Shutdown must write the whole queue to the store: the written count rises from the 10
		// overflow items to all 20.
		queue.shutdown(null);

		assertTrue(persistentQueue.isShutdown());

		assertEquals(itemsToPut, stats.getItemsWrittenToPersistence());

		// Reopening the same on-disk directory and feed id must give the new reader all 20 items.
		persistentQueue = new PersistentQueueDerby(recoveryDir, false, feedId, new DefaultElementSerializer());
		queue = new PersistingQueue(persistentQueue, stats, 10);

		assertTrue(queue.isPersistent());

		final ReaderThread readingThread = new ReaderThread(queue);
		readingThread.start();

		// Ten attempts instead of five, about 300 ms in all, leave more time for recovery from
		// disk.
		AssertWaiter.retryAssert(10, 30L, new Asserter() {

			public void test() throws Exception {

				assertTrue(queue.getPayloadBuffer().isEmpty());
			}
		});

		queue.interruptTake();
		readingThread.join();
		assertEquals(itemsToPut, readingThread.getItemsRead());
	}

	/**
	 * Counts the items taken until take returns null, which ends the loop after interruptTake.
	 */
	private static class ReaderThread extends Thread {

		private int itemsRead;
		private final PersistingQueue queue;

		private ReaderThread(final PersistingQueue queue) {

			this.queue = queue;
		}

		public void run() {

			while (queue.take() != null) {

				itemsRead++;
			}
		}

		public int getItemsRead() {

			return itemsRead;
		}
	}
}
