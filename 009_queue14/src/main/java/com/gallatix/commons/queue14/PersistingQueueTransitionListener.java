package com.gallatix.commons.queue14;

import java.io.Serializable;

/**
 * Interface definition for state notification for the persistent queue.
 * Transitions are notified using events.
 */
public interface PersistingQueueTransitionListener {
    /**
     * This method is called by the persistent queue object when a
     * <code>put</code> operation is successful.
     */
    public void onPut();
    /**
     *
     * This method is called by the persistent queue object when a
     * <code>put</code> operation is unsuccessful.
     * @param lostPayload the element that was not added
     */
    public void onDrop(Serializable lostPayload);
    /**
     * Called when the queue is shutdown. The internal buffer has been cleared and the
     * content would be persisted.
     */
    void onShutdown();
}
