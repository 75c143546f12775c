package com.gallatix.commons.queue;

/**
 * Capture the state of the reader/dispatcher for use between methods.
 * 
 *
 * @param <T> the event type
 */
class PersistingQueueReaderState<T> {
    public T currentPayload;
    public boolean shutdown;
    public boolean connectionLost;
    /**
     * The reader reads and writes shutdown only while holding this lock.
     */
    public Object shutdownLock;
    
    public PersistingQueueReaderState() {
        shutdownLock = new Object();
    }
}
