package com.gallatix.commons.queue14;

/**
 * Interface definition for state notification of the persistent
 * queue.
 */
public interface PersistingQueueStateListener {
    /**
     * This method is called by the persistent queue object when the
     * size of the buffer is about to get full.
     */
    public void onGettingFull();
    /**
     * This method is called by the persistent queue object when the
     * size of the buffer is about to become empty.
     */
    public void onGettingEmpty();
}
