package com.gallatix.commons.queue14;

/**
 * This is the MBean statistics interface for any class that implements
 * PersistingQueueStatistics.
 */
public interface PersistingQueueStatisticsMBean {
    /**
     * Return the number of items created an stored in queue.
     * @return the number of items created.
     */
    long getItemsCreated();
    /**
     * Return the number of items dropped.
     * @return the number of items dropped.
     */
    long getItemsDropped();
    /**
     * Return the number of items read from the persistent queue.
     * @return the number of items read from the persistent queue.
     */
    long getItemsReadFromPersistence();
    /**
     * Return the number of items written to the persistent queue.
     * @return the number of items written to the persistent queue.
     */
    long getItemsWrittenToPersistence();
}
