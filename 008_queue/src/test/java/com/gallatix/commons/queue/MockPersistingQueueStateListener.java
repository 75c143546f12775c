package com.gallatix.commons.queue;

/**
 * Mock state listener checks if all methods are implemented
 * 
 * 
 */
public class MockPersistingQueueStateListener implements PersistingQueueStateListener {

    /**
     * Both callbacks are no-ops. They only show that every method of the state listener is
     * implemented.
     */
    @Override
    public void onGettingFull() {
    }

    @Override
    public void onGettingEmpty() {
    }



}
