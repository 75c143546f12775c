package com.gallatix.commons.queue;

import java.util.ArrayList;
import java.util.List;

/**
 * Test implementation of a {@link BoundedNotifyingQueueListener}
 * used in {@link BoundedNotifyingQueueTest}
 * 
 */
public class MockBoundedNotifyingQueueListener implements BoundedNotifyingQueueListener<String> {

    /**
     * Counters start at zero for each instance, and every test creates its own listener.
     */
    private int numberOfEvents = 0;
    private int numberOfTriggers = 0;
    private List<String> lastArrivedEvents = new ArrayList<String>();

    /**
     * Default Constructor
     */
    MockBoundedNotifyingQueueListener() {
    }

    @Override
    public void onEmpty(List<String> data) {
        // Keeps the delivered list itself rather than a copy, and replaces it on each call. The
        // counters add up over all calls.
        lastArrivedEvents = data;
        numberOfEvents += data.size();
        numberOfTriggers++;
    }

    /**
     * Get the number of events
     * 
     * @return the numOfEvents
     */
    int getNumberOfEvents() {
        return numberOfEvents;
    }

    /**
     * Get the number of triggers
     * 
     * @return the numberOfTriggers
     */
    int getNumberOfTriggers() {
        return numberOfTriggers;
    }

    /**
     * Get the last arrived events
     * 
     * @return the lastArrivedEvents
     */
    List<String> getLastArrivedEvents() {
        return lastArrivedEvents;
    }



}
