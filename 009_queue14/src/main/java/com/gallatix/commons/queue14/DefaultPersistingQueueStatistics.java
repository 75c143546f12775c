/*
 * Keeps four running counters of queue activity, one per callback. Each counter is guarded by the
 * instance lock, so increments from different threads are not lost. The getters read the counters
 * under the same lock, and getQueueStatistics formats all four into a multi-line report. Each
 * callback ignores the element passed to it; only the count changes.
 */
package com.gallatix.commons.queue14;

import java.io.Serializable;

import javax.management.ObjectName;

public class DefaultPersistingQueueStatistics implements PersistingQueueStatistics
{
    protected final String LINE_SEPARATOR = System.getProperty( "line.separator" );

    private long elementsCreated;
    private long elementsDroppped;
    private long elementsEnqueued;
    private long elementsDequeued;

    public synchronized void itemCreated( Serializable element )
    {
        elementsCreated++;
    }

    public synchronized void itemDropped( Serializable element )
    {
        elementsDroppped++;
    }

    public synchronized void itemReadFromPersistence( Serializable element )
    {
        elementsDequeued++;
    }

    public synchronized void itemWrittenToPersistence( Serializable element )
    {
        elementsEnqueued++;
    }

    public synchronized long getItemsCreated()
    {
        return elementsCreated;
    }

    public synchronized long getItemsDropped()
    {
        return elementsDroppped;
    }

    public synchronized long getItemsReadFromPersistence()
    {
        return elementsDequeued;
    }

    public synchronized long getItemsWrittenToPersistence()
    {
        return elementsEnqueued;
    }

    public ObjectName getQueueName()
    {
        return null;
    }

    /**
     * Holding the lock for the whole report makes the four numbers one consistent snapshot; the
     * synchronized getters re-enter the same lock.
     */
    public synchronized String getQueueStatistics()
    {
        StringBuffer sb = new StringBuffer("PersistingQueue statistics:").append( LINE_SEPARATOR );
        // Labels map to counters as follows: received is created, to queue is written to
        // persistence, and from queue is read from persistence.
        sb.append( "Elements received   : " ).append( getItemsCreated() ).append( LINE_SEPARATOR );
        sb.append( "Elements dropped    : " ).append( getItemsDropped() ).append( LINE_SEPARATOR );
        sb.append( "Elements to queue   : " ).append( getItemsWrittenToPersistence() ).append( LINE_SEPARATOR );
        sb.append( "Elements from queue : " ).append( getItemsReadFromPersistence() ).append( LINE_SEPARATOR );
        return sb.toString();
    }
}
