package com.gallatix.commons.queue14;

import java.io.Serializable;

/**
 * Contract for a queue of Serializable items, with put, poll, clear, shutdown and a storage path.
 */
public interface PersistentQueue
{
    void put( Serializable serializable ) throws PersistentQueueException;

    Serializable poll();

    void shutdown();

    boolean isShutdown();

    void clear() throws PersistentQueueException;

    String getQueuePath();
}
