package com.gallatix.commons.queue14;

import java.io.Serializable;

import javax.management.ObjectName;

/**
 * This interface defines the contracts for the statistics associated
 * with a PersistingQueue.
 */
public interface PersistingQueueStatistics extends PersistingQueueStatisticsMBean {
    /**
     * Increment the number of items created
     * @param element the element thrown in queue.
     */
    void itemCreated(Serializable element);
    /**
     * Increment the number of items dropped
     * @param element the element dropped from queue.
     */
    void itemDropped(Serializable element);
    /**
     * Increment the number of items read from the persistent queue.
     * @param element the element read from the persistent queue.
     */
    void itemReadFromPersistence(Serializable element);
    /**
     * Increment the number of items written to the persistent queue.
     * @param element the element to write inside the persistent queue.
     */
    void itemWrittenToPersistence(Serializable element);
    /**
     * Generate a string reflecting the current queue statistics.
     * @return a statistics report.
     */
    String getQueueStatistics();
    /**
     * Return an object name object to be used for MBean registering.
     * @return an ObjectName object for MBean registering.
     */
    ObjectName getQueueName();
}
