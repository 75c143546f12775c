package com.gallatix.commons.queue;

/**
 * This listener is to check the drop events
 * 
 * 
 */

public class MockPersistingQueueListener implements PersistingQueueTransitionListener<String> {

    /**
     * All callbacks are no-ops. The class only needs to implement the transition listener
     * interface.
     */
    @Override
    public void onDrop(String dropped) {
    }

    public void onPut() {
    }

    public void onShutdown() {
    }

}
