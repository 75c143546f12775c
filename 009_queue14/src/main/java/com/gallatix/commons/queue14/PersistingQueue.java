package com.gallatix.commons.queue14;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements a bounded queue that may be backed by an underlying
 * persistent queue. In which case, every element that does not fit in the
 * buffer is saved in the persistent queue.
 * If not using persistent storage, a throttle strategy is implemented and
 * information loss may occur.
 */
public class PersistingQueue {
    /**
     * Logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger( PersistentQueue.class.getName() );
    /**
     * Message for the IllegalStateException that put, take, poll and shutdown throw once shutdown
     * has been called.
     */
    private static final String QUEUE_STATUS_MESSAGE = "Queue is shut down";
    // The FIFO buffer that stores elements coming from
    // the persistent queue and items coming directly from the incoming source
    private final BoundedFifoBuffer payloadBuffer;
    private final Object bufferLock = new Object();
    /**
     * take waits on this monitor. put notifies it after releasing bufferLock, so a waiting taker
     * polls again at once instead of waiting out its timeout.
     */
    private final Object takeLock = new Object();
    // Give any thread an opportunity of storing data.
    // The first throttle delay is very quick.
    private final static Long[] retryDelays = { new Long( 10 ), new Long( 13 ), new Long( 18 ), new Long( 25 ) };
    /**
     * Fixed list view over retryDelays. A full buffer without persistence waits at most 10 + 13 +
     * 18 + 25 = 66 ms before the element is dropped.
     */
    private final List throttleDelays;
    private final PersistingQueueStatistics statistics;
    private final List listeners = Collections.synchronizedList(new LinkedList());
    private final List transitionListeners = Collections.synchronizedList(new LinkedList());
    /**
     * Replaced by every throttled put and advanced by throttle(). It is only touched while
     * bufferLock is held.
     */
    private Iterator throttleIterator;
    private final PersistentQueue persistentQueue;
    /**
     * Set once by shutdown(). After that, every public operation throws IllegalStateException.
     */
    private volatile boolean shutdown;
    /**
     * Set by interruptTake() or by an InterruptedException in take. take clears it on exit, so one
     * interrupt releases one take.
     */
    private boolean interruptTake;
    private final boolean dumpStatisticsOnExit;
    /**
     * Constructor.
     * It takes an instance of the persistent queue as dependency.
     *
     * @param persistentQueue the persistent queue. Set this instance to null
     * if you do not want persistent storage.
     */
    public PersistingQueue(PersistentQueue persistentQueue,
        PersistingQueueStatistics statistics, int maxBufferSize) {
        this(persistentQueue, statistics, false, maxBufferSize);
    }
    /**
     * Constructor.
     * It takes an instance of the persistent queue as a dependency.
     *
     * @param persistentQueue the persistent queue. Set this instance to null
     * if you do not want persistent storage.
     */
    public PersistingQueue(PersistentQueue persistentQueue,
        PersistingQueueStatistics statistics,
        boolean dumpStatisticsOnExit, int maxBufferSize) {
        this.dumpStatisticsOnExit = dumpStatisticsOnExit;
        this.payloadBuffer = new BoundedFifoBuffer(maxBufferSize);
        this.statistics = statistics;
        throttleDelays = Arrays.asList(retryDelays);
        this.persistentQueue = persistentQueue;
        if(persistentQueue != null) {
            LOGGER.log( Level.FINE, "Using persistent queue" );
            // Loads up to maxBufferSize elements already held in storage, so they are served
            // before anything put later.
            fillBufferFromPersistentQueue();
        }
        LOGGER.log( Level.FINE, "Created Persisting Queue" );
    }
    /**
     * Push a package into the queue.
     *
     * @param element the element to put into the queue
     */
    public void put( Serializable element ) {
        synchronized( bufferLock ) {
            if(shutdown) {
                throw new IllegalStateException(QUEUE_STATUS_MESSAGE); // Should never happen
            }
            // Counted as created before it is known whether it is buffered, persisted or dropped.
            statistics.itemCreated(element);
            if( payloadBuffer.isFull() ) {
                if(isPersistent()) {
                    // A full buffer sends the element to storage. poll brings it back as the
                    // buffer drains.
                    saveToPersistentQueue(element);
                }
                else {
                    // Look at retry strategies and select the next one.
                    throttleIterator = getThrottleIterator();
                    Iterator delays = throttleIterator;
                    // The iterator was just taken fresh, so every throttled put tries all four
                    // delays before giving up.
                    boolean success = false;
                    // Retry until the delays are used up or the element has been added.
                    while( delays.hasNext() && !success ) {
                        throttleIterator = delays;
                        throttle();
                        if( !shutdown && !payloadBuffer.isFull() ) {
                            payloadBuffer.add( element );
                            success = true;
                        }
                    }
                    // The throttled path fires onDrop or onPut here. The direct path below
                    // notifies through checkStateAndNotify.
                    noPersistencePostProcessing(element, success);
                }
            }
            else {
                payloadBuffer.add( element );
                checkStateAndNotify();
            }
        }
        // Runs for every put, even one that went to storage or was dropped. A woken taker that
        // finds nothing just waits again.
        synchronized(takeLock) {
            takeLock.notify();
        }
    }
    /**
     * Bock until an element can be fetched.
     *
     * @return the object at the head of the internal FIFO buffer or,
     *  if empty, the object read from the persistent storage.
     */
    public Serializable take() {
        if(shutdown) {
            throw new IllegalStateException(QUEUE_STATUS_MESSAGE); // Should never happen
        }
        Serializable element = null;
        synchronized(takeLock) {
            // Returns null only when the wait was interrupted. Otherwise it loops until poll
            // yields an element.
            while(!interruptTake
                  && (element = poll()) == null) {
                try {
                    // The timeout makes the loop poll again at least once a second even if no
                    // notify arrives.
                    takeLock.wait(1000L);
                }
                catch (InterruptedException e) {
                    LOGGER.log(Level.FINE, "The take from the EventBatchQueue has been interrupted");
                    // A thread interrupt ends the wait the same way interruptTake() does, and the
                    // interrupt status is kept for the caller.
                    interruptTake = true;
                    Thread.currentThread().interrupt();
                }
            }
            // Cleared so that the next take blocks again.
            interruptTake = false;
        }
        return element;
    }
    /**
     * This method interrupts the waiting on the take method so that the calling thread
     * can deal with situations such as a shutdown etc..
     */
    public void interruptTake() {
        synchronized(takeLock) {
            interruptTake = true;
            // Wakes every waiting taker. The first one to leave clears the flag, so the others may
            // go back to waiting.
            takeLock.notifyAll();
        }
    }
    /**
     * Look at the internal FIFO buffer and remove the head of the queue,
     * If the internal FIFO buffer is empty, try to read from the persistent
     * queue and add values to the buffer in order to fill it up to the point where
     * it hits the maximum bound.
     *
     * @return the element fetched from the internal FIFO buffer or null if empty.
     */
    public Serializable poll() {
        Serializable element = null;
        synchronized( bufferLock ) {
            if(shutdown) {
                throw new IllegalStateException(QUEUE_STATUS_MESSAGE); // Should never happen
            }
            if( payloadBuffer.isEmpty() ) {
                // On an empty buffer, storage is read first so that elements persisted while the
                // buffer was full are reached.
                fillBufferFromPersistentQueue();
            }
            if( !payloadBuffer.isEmpty() ) {
                element = payloadBuffer.remove();
                // Also fires onPut on removal, and may fire onGettingEmpty or onGettingFull.
                checkStateAndNotify();
                // Tops the buffer up again with the oldest stored elements. Without persistence
                // this does nothing.
                fillBufferFromPersistentQueue();
            }
        }
        return element;
    }
    /**
     * Indicate that this queue is not needed anymore. If the queue is persistent, the outstanding
     * elements in the FIFO buffer are pushed to the persistent queue and that queue is shut down.
     */
    public void shutdown(Serializable element) {
        synchronized( bufferLock ) {
            if(shutdown) {
                throw new IllegalStateException(QUEUE_STATUS_MESSAGE); // Should never happen
            }
            // Set before draining, so later calls to put, take and poll throw.
            shutdown = true;
            // If a persistent queue is used, then dump outstanding items.
            // The underlying storage is making sure those items do not get lost.
            if(isPersistent()) {
                // element is the payload the reader still held. It is saved before the buffered ones
                // so that it comes out of storage first.
                if(element != null) {
                    LOGGER.log(Level.FINE, "Saving first outstanding element to persistent queue...");
                    saveToPersistentQueue(element);
                }
                while(!payloadBuffer.isEmpty()) {
                    LOGGER.log( Level.FINE, "Pushing queue to persistence..." );
                    saveToPersistentQueue(payloadBuffer.remove());
                }
                // Storage is shut down only after every outstanding element has been written to it.
                persistentQueue.shutdown();
            }
            // Otherwise, report outstanding elements as having being dropped.
            else {
                if(element != null) {
                    statistics.itemDropped(element);
                }
                // Without persistence, everything still buffered is counted as dropped before the
                // buffer is cleared.
                Iterator i = payloadBuffer.iterator();
                while(i.hasNext()) {
                    Serializable payload = (Serializable) i.next();
                    statistics.itemDropped(payload);
                }
                payloadBuffer.clear();
            }
        }
        // Listeners are told only after the buffer has been persisted or cleared.
        for(Iterator i = transitionListeners.iterator() ; i.hasNext() ; ) {
            PersistingQueueTransitionListener listener = (PersistingQueueTransitionListener) i.next();
            listener.onShutdown();
        }
        if(dumpStatisticsOnExit) {
            LOGGER.log(Level.FINE, statistics.getQueueStatistics());
        }
        LOGGER.log(Level.FINE, "Terminated.");
    }
    /**
     * We are doing this post-treatment only in the event of a queue
     * that is not persisting its data.
     * Drop the packet if it could not be added.
     * @param element the packet to drop
     * @param success flag set if the packet has been successfully saved.
     */
    private void noPersistencePostProcessing(Serializable element, boolean success) {
        if( !success ) {
            LOGGER.log( Level.WARNING, "Dropping " + element );
            statistics.itemDropped(element);
            for(Iterator i = transitionListeners.iterator() ; i.hasNext() ; ) {
                PersistingQueueTransitionListener listener = (PersistingQueueTransitionListener)i.next();
                listener.onDrop(element);
            }
        }
        else {
            for(Iterator i = transitionListeners.iterator() ; i.hasNext() ; ) {
                PersistingQueueTransitionListener listener = (PersistingQueueTransitionListener)i.next();
                listener.onPut();
            }
        }
    }
    /**
     * Read some content from the persistent queue in order to
     * fill up the payload buffer.
     */
    private void fillBufferFromPersistentQueue() {
        if(isPersistent()) {
            LOGGER.log(Level.FINE, "Fill the buffer from database");
            boolean empty = false;
            // Loop until the internal payload buffer is full or the persistent
            // storage becomes empty.
            while(!payloadBuffer.isFull() && !empty) {
                // The first null from storage is taken to mean it is empty, which ends the refill.
                Serializable element = persistentQueue.poll();
                if(element != null) {
                    payloadBuffer.add(element);
                    statistics.itemReadFromPersistence(element);
                }
                else {
                    empty = true;
                }
            }
        }
    }
    /**
     * Save the data into the persistent queue but trap any problem that
     * could occur by logging it and counting the element as dropped.
     * @param element the element to save.
     */
    private void saveToPersistentQueue(Serializable element) {
        try {
            persistentQueue.put(element);
            statistics.itemWrittenToPersistence(element);
        }
        catch(Exception e) {
            // Any failure in put is absorbed here and the element is counted as dropped, so
            // neither put nor shutdown sees the exception.
            LOGGER.log(Level.SEVERE, "Failed to write to persistent queue. Dropping element.", e);
            statistics.itemDropped(element);
        }
    }
    /**
     * Throttle the thread down using the retry delay strategy identified in the Iterator
     */
    private void throttle() {
        // The caller must have checked hasNext(), or next() throws NoSuchElementException.
        long nextTimeToSleep = ( ( Long ) throttleIterator.next() ).longValue();
        try {
            bufferLock.wait( nextTimeToSleep );
        }
        catch( InterruptedException e ) {
            // An interrupt cuts the delays short. The interrupt status is kept for the caller.
            LOGGER.log( Level.FINE, "Error while throttling", e );
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Register a listener object that gets notified when the
     * internal buffer becomes full, emtpy
     * @param listener the listener object of the class PersistingQueueStateListener
     */
    public void addListener( PersistingQueueStateListener listener ) {
        listeners.add(listener);
    }
    /**
     * Register a listener object that gets notified when the buffer
     * is updated, when a drop occurs and when the queue is shut down.
     *
     * @param listener the listener object of the class PersistingQueueTransitionListener
     */
    public void addTransitionListener( PersistingQueueTransitionListener listener ) {
        transitionListeners.add(listener);
    }
    /**
     * Verify if the listeners are tickled.
     * This method is called every time the buffer is updated
     */
    private void checkStateAndNotify() {
        // State listeners are only notified without persistence, since a persistent queue never
        // drops on a full buffer.
        if( !listeners.isEmpty() && !isPersistent() ) {
            for( Iterator i = listeners.iterator(); i.hasNext(); ) {
                PersistingQueueStateListener listener = ( PersistingQueueStateListener ) i.next();
                //Testing against maxSize() - 1 because we do not want to notify the listener TOO soon
                if( payloadBuffer.size() == ( payloadBuffer.maxSize() - 1 ) ) {
                    // Sizes are compared exactly. With maxSize 10, onGettingFull fires at size 9
                    // and onGettingEmpty at size 1, after either an add or a remove.
                    listener.onGettingFull();
                }
                else if( payloadBuffer.size() == 1 ) {
                    listener.onGettingEmpty();
                }
            }
        }
        // onPut fires after every direct add and after every remove done through poll.
        for(Iterator i = transitionListeners.iterator() ; i.hasNext() ; ) {
            PersistingQueueTransitionListener listener = (PersistingQueueTransitionListener) i.next();
            listener.onPut();
        }
    }
    /**
     * This is the default way to get the iterator.I comes from the declared final
     * list of delays.
     *
     * @return Iterator object indicating the strategy for throttling
     */
    private Iterator getThrottleIterator() {
        return throttleDelays.iterator();
    }
    /**
     * Indicates whether the content of the queue is persistent.
     * @return true if a persistent queue is used; false otherwise.
     */
    boolean isPersistent() {
        return persistentQueue != null;
    }
    /**
     * Returns the reference to the instance of the persistent queue object.
     * The latter is used for low-level access to the persistent queue.
     * @return a PersistentQueue reference.
     */
    PersistentQueue getPersistentQueue() {
        return persistentQueue;
    }
    /**
     * Clear the content. Should be used with caution only in test cases.
     */
    void clear() {
        payloadBuffer.clear();
        if(isPersistent()) {
            try {
                persistentQueue.clear();
            }
            catch(PersistentQueueException e) {
                // The buffer has already been emptied even if clearing storage fails.
                LOGGER.log(Level.SEVERE, "FATAL: Error clearing persistent queue.", e);
            }
        }
    }
    /**
     * Utility method for the code.
     * @return the internal payload buffer
     */
    BoundedFifoBuffer getPayloadBuffer() {
        return payloadBuffer;
    }

    boolean isBufferFull() {
        return payloadBuffer.isFull();
    }

}
