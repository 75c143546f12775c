/*
 * Checks that BoundedNotifyingQueue holds put elements until a batch of BATCH_SIZE has built up or
 * until empty() or shutdown() is called, and then hands them in one list to its listener. Each
 * test builds its own queue, registers a MockBoundedNotifyingQueueListener and then compares the
 * listener's running totals of events and triggers against counts worked out from the number of
 * puts. Other tests attach an EnqueueProcessor, either through the constructor or through the
 * setter, and look for its suffix on the delivered elements. One test also checks that shutdown
 * delivers what is still pending and that later puts are dropped.
 */
package com.gallatix.commons.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Test case for the bound queue
 * 
 */
public class BoundedNotifyingQueueTest {

    /**
     * The batch threshold passed to every queue here; the put counts are multiples or halves of it
     * so that the expected totals come out exact.
     */
    private static final int BATCH_SIZE = 100;
    private BoundedNotifyingQueue<String> eventQueue;
    private MockBoundedNotifyingQueueListener eventQueueListener;

    /**
     * Test of the put element operation
     * 
     * @throws Exception
     */
    @Test
    public void testPut() throws Exception {
        // With a null processor the elements arrive unchanged, which checkSequence relies on when
        // it matches "Hallo i".
        eventQueue = new BoundedNotifyingQueue<String>(BATCH_SIZE, null);
        assertNotNull(eventQueue);
        eventQueueListener = new MockBoundedNotifyingQueueListener();
        eventQueue.addListener(eventQueueListener);
        int numOfEvents = 50;
        putElementsToQueue(numOfEvents);
        // No batch has arrived yet, so the mock still holds its initial empty list and
        // checkSequence checks nothing; checkListener(0, 0) then confirms that 50 puts below a
        // batch of 100 trigger nothing.
        checkSequence(eventQueueListener.getLastArrivedEvents());
        checkListener(0, 0);
        // empty() delivers the 50 pending elements as one batch ("Hallo 0" to "Hallo 49" in put
        // order), which gives 50 events and 1 trigger.
        eventQueue.empty();
        checkSequence(eventQueueListener.getLastArrivedEvents());
        checkListener(numOfEvents, 1);
        // 500 puts with a batch size of 100 fill a batch at puts 100, 200, 300, 400 and 500, so
        // the totals grow to 50 + 500 = 550 events and 1 + 5 = 6 triggers.
        numOfEvents = BATCH_SIZE * 5;
        putElementsToQueue(numOfEvents);
        // Five notfications and one passed event
        checkListener(BATCH_SIZE / 2 + numOfEvents, 6);
        numOfEvents = BATCH_SIZE / 2;
        putElementsToQueue(numOfEvents);
        // No new events, because less than batch size
        checkListener(BATCH_SIZE / 2 + BATCH_SIZE * 5, 6);
        // Flushing the last 50 leftover puts brings the totals to 550 + 50 = 600 events and 7
        // triggers.
        eventQueue.empty();
        checkListener(BATCH_SIZE / 2 + BATCH_SIZE * 5 + numOfEvents, 7);
    }

    /**
     * Check constructor with pre processor
     * 
     * @throws Exception
     */
    @Test
    public void checkCtorProcessor() throws Exception {
        // The processor handed to the constructor runs on each put, so the listener receives
        // "Silly-boggle" and not "Silly"; contains() is used, so the order within the batch is not
        // checked.
        MockEnqueueProcessor processor = new MockEnqueueProcessor("-boggle");
        eventQueue = new BoundedNotifyingQueue<String>(BATCH_SIZE, processor);
        eventQueueListener = new MockBoundedNotifyingQueueListener();
        eventQueue.addListener(eventQueueListener);
        assertEquals(processor, eventQueue.getEnqueueProcessor());
        eventQueue.put("Silly");
        eventQueue.put("Green");
        eventQueue.empty();
        assertTrue(eventQueueListener.getLastArrivedEvents().contains("Silly-boggle"));
        assertTrue(eventQueueListener.getLastArrivedEvents().contains("Green-boggle"));
    }

    /**
     * Check setter to add processor
     * 
     * @throws Exception
     */
    @Test
    public void checkAddProcessor() throws Exception {
        MockEnqueueProcessor processor = new MockEnqueueProcessor("-boggle");
        eventQueue = new BoundedNotifyingQueue<String>(BATCH_SIZE, null);
        eventQueueListener = new MockBoundedNotifyingQueueListener();
        eventQueue.addListener(eventQueueListener);
        assertNull(eventQueue.getEnqueueProcessor());
        // The processor is set after construction but before the puts, so it still applies to both
        // of them.
        eventQueue.setEnqueueProcessor(processor);
        assertEquals(processor, eventQueue.getEnqueueProcessor());
        eventQueue.put("Silly");
        eventQueue.put("Green");
        eventQueue.empty();
        assertTrue(eventQueueListener.getLastArrivedEvents().contains("Silly-boggle"));
        assertTrue(eventQueueListener.getLastArrivedEvents().contains("Green-boggle"));
        eventQueue.empty();
        eventQueue.put("Silly");
        eventQueue.put("Green");
        // Two puts stay below the batch size and no timer runs, so they remain pending until
        // shutdown.
        assertFalse(eventQueue.isEmpty());
        eventQueue.shutdown();
        assertTrue(eventQueue.isEmpty());
        // the shutdown flushes the data
        assertTrue(eventQueueListener.getLastArrivedEvents().contains("Silly-boggle"));
        assertTrue(eventQueueListener.getLastArrivedEvents().contains("Green-boggle"));
        // puts after shutdown are ignored
        eventQueue.put("Silly");
        eventQueue.put("Green");
        assertTrue(eventQueue.isEmpty());
    }

    /**
     * Put some elements to the queue
     * 
     * @param numOfEvents
     */
    private void putElementsToQueue(int numOfEvents) {
        // Numbering starts again at 0 on every call, so each batch that begins right after a flush
        // starts with "Hallo 0".
        for (int i = 0; i < numOfEvents; i++) {
            eventQueue.put("Hallo " + i);
        }
    }

    /**
     * Check if the events are correct
     * 
     * @param events
     */
    private void checkSequence(List<String> events) {
        // Element i must equal "Hallo i", so the check passes only for a batch that starts with a
        // call's first put and keeps put order; an empty list always passes.
        if (!events.isEmpty()) {
            for (int i = 0; i < events.size(); i++) {
                String s = events.get(i);
                assertTrue("Expected \"Hallo " + i + "\" got \"" + s + "|",
                        s.equals("Hallo " + i));
            }
        }
    }

    /**
     * Check the listener for number of events
     * 
     * @param expectedEventNumber
     * @param expectedTriggerNumber
     */
    private void checkListener(int expectedEventNumber, int expectedTriggerNumber) {
        // Both counts are running totals since the listener was created, not figures for the last
        // batch.
        assertEquals(expectedEventNumber, eventQueueListener.getNumberOfEvents());
        assertEquals(expectedTriggerNumber, eventQueueListener.getNumberOfTriggers());
    }

}
