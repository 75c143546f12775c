/*
 * Checks that BoundedNotifyingQueueTimer empties a queue on its own and that its state moves
 * between STOPPED, RUNNING and PAUSED. Each test gets a fresh queue with batch size 100, which two
 * puts never reach, so only the timer can empty it. after() shuts down both the queue and the
 * timer.
 */
package com.gallatix.commons.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallatix.test.AssertWaiter;
import com.gallatix.test.Asserter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BoundedNotifyingQueueTimerTest {

    private static final int BATCH_SIZE = 100;

    BoundedNotifyingQueue<String> eventQueue;
    private BoundedNotifyingQueueTimer timer;


    @Before
    public void before() throws Exception {
        eventQueue = new BoundedNotifyingQueue<String>(BATCH_SIZE, null);
    }

    @After
    public void after() throws Exception {
        eventQueue.shutdown();
        // Every test assigns timer before doing anything else, so it is set by the time this runs.
        timer.shutdown();
    }

    @Test
    public void checkCtor() throws Exception {
        // Right after the puts the queue is not yet empty; the emptiness check is wrapped in an
        // Asserter and passed to AssertWaiter.retryAssert so that it can pass once the timer has
        // flushed the queue.
        timer = new BoundedNotifyingQueueTimer(eventQueue, 100);
        timer.start();
        eventQueue.put("Silly");
        eventQueue.put("Green");
        assertFalse(eventQueue.isEmpty());
        AssertWaiter.retryAssert(10, 100, new Asserter() {
            @Override
            public void test() throws Exception {
                assertTrue(eventQueue.isEmpty());
            }
        });
    }

    @Test
    public void checkStates() throws Exception {
        // A new timer reports STOPPED. Calling start, pause or resume a second time leaves the
        // state as it was, and shutdown from RUNNING returns it to STOPPED.
        timer = new BoundedNotifyingQueueTimer(eventQueue, 100);
        assertEquals(TimerState.STOPPED, timer.getState());
        timer.start();
        assertEquals(TimerState.RUNNING, timer.getState());
        // nothing happens
        timer.start();
        assertEquals(TimerState.RUNNING, timer.getState());
        timer.pause();
        assertEquals(TimerState.PAUSED, timer.getState());
        // nothing happens
        timer.pause();
        assertEquals(TimerState.PAUSED, timer.getState());
        timer.resume();
        assertEquals(TimerState.RUNNING, timer.getState());
        // nothing happens
        timer.resume();
        assertEquals(TimerState.RUNNING, timer.getState());
        timer.shutdown();
        assertEquals(TimerState.STOPPED, timer.getState());
    }

}
