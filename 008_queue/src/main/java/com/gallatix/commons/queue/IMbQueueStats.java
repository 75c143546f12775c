package com.gallatix.commons.queue;

/**
 * Statistics for the queue.
 */
public interface IMbQueueStats {

    /**
     * @return the number of items created (offered to the queue)
     */
    long getItemsCreated();

    /**
     * @return the number of items dropped
     */
    long getItemsDropped();

    /**
     * @return the number of items read from persistent store
     */
    long getItemsReadFromPersistence();

    /**
     * @return the number of items written to persistent store
     */
    long getItemsWrittenToPersistence();
}
