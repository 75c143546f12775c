/*
 * Test listener that keeps the list from the most recent flush event and counts down a one-shot
 * latch. A test can block on await until a flush happens, then call resetLatch to wait for the
 * next one.
 */
package com.gallatix.commons.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MockListener implements FlushableListener<String> {

    private List<String> flushed = new ArrayList<String>();
    private CountDownLatch latch = new CountDownLatch(1);

    @Override
    public void objectsFlushed(FlushEvent<String> event) {
        this.flushed = event.getFlushedObjects();
        latch.countDown();
    }

    public List<String> getFlushed() {
        return flushed;
    }

    public CountDownLatch getLatch() {
        return latch;
    }

    public void resetLatch() {
        this.latch = new CountDownLatch(1);
    }

}
