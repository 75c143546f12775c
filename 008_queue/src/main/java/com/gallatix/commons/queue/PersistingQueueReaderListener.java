package com.gallatix.commons.queue;

/**
 * Listener that receives events from {@link PersistingQueueReader}.
 *
 * @param <T> the type of items in the queue.
 */
public interface PersistingQueueReaderListener<T> {

    /**
     * connectionLost is the reader's flag at the time of the call; exception is null after a
     * successful dispatch.
     */
    void onProcess(boolean connectionLost, Exception exception);

    /**
     * Called only for unrecoverable dispatcher errors, after which the reader stops.
     */
    void onDispatcherError(Exception exception);
}
