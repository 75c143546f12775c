package com.gallatix.commons.queue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Sends events from a dispatcher to inform the listeners on the rate of new arrivals.  The queue itself
 * is not used as a buffer or repository.  Rather, the queue contents are <i>dumped</i> upon reaching
 * a certain queue length, or upon a periodic clock tick (the latter is handled in
 * {@linkplain com.gallatix.commons.queue.BoundedNotifyingQueueTimer}).</p>
 *
 * @param <E> The object type to queue
 */
public class BoundedNotifyingQueue<E> {

    /**
     * The list object in `queue` is also the lock for put, empty and shutdown. Replacing it would
     * split the locking between the old and the new list.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(BoundedNotifyingQueue.class);

    private final int maxQueueLength;
    protected final List<BoundedNotifyingQueueListener<E>> listeners;
    protected List<E> queue;
    private boolean isShutDown;
    private EnqueueProcessor<E> enqueueProcessor;

    public BoundedNotifyingQueue(final int maxQueuelength, final EnqueueProcessor<E> enqueueProcessor) {

        this.maxQueueLength = maxQueuelength;
        this.listeners = Collections.synchronizedList(new LinkedList<BoundedNotifyingQueueListener<E>>());
        // The initial capacity is the flush threshold, because the list is cleared whenever it
        // reaches that size.
        this.queue = new ArrayList<E>(getMaxQueueLength());
        this.isShutDown = false;
        this.enqueueProcessor = enqueueProcessor;

        LOGGER.info("Created BoundedNotifyingQueue for {} elements", maxQueuelength);
        
    }

    /**
     * @param newListener the listener to add to this dispatcher
     */
    public void addListener(final BoundedNotifyingQueueListener<E> newListener) {
        this.listeners.add(newListener);
        LOGGER.debug("Added a new queue listener");
    }

    /**
     * @return the enqueue processor
     */
    public EnqueueProcessor<E> getEnqueueProcessor() {
        return this.enqueueProcessor;
    }

    /**
     * Set a new enqueue processor.
     *
     * @param enqueueProcessor an EnqueueProcessor to use
     */
    public void setEnqueueProcessor(final EnqueueProcessor<E> enqueueProcessor) {
        this.enqueueProcessor = enqueueProcessor;
    }

    /**
     * Shuts down the queue.
     * Sets the shutdown flag as well as dumping the current contents of the queue.
     * All future events posted to this dispatcher will be discarded.
     */
    public void shutdown() {
        synchronized (queue) {
            // The flag is set under the same lock as put(), so no element can be added between the
            // final dump and the flag taking effect.
            this.isShutDown = true;
            empty();

        }
        LOGGER.debug("Event queue is shut down. New events are discarded.");
    }

    /**
     * Put an event to the queue.
     * An attempt is made to enqueue the event. If the enqueue is successful then a check is made to see if
     * the queue is full. If it is then the queue is emptied to its listeners.
     * @param element the element to add to this Queue
     */
    public void put(final E element) {
        synchronized (queue) {
            if (!isShutDown) {
                // Without a processor, null elements are silently ignored.
                if (enqueueProcessor == null) {
                    if (element != null) {
                        this.queue.add(element);
                    }
                } else {
                    // Get the pre-processed data from the preprocessor
                    E preProcessed = enqueueProcessor.preProcess(element);
                    // A processor that returns null discards the element.
                    if (preProcessed != null) {
                        this.queue.add(preProcessed);
                    }
                }
                // At most one element is added per call, so the size always matches the maximum
                // exactly when it is reached. For example, with a maximum of 3, the third accepted
                // element triggers the dump. With a maximum of 0 or less the size never matches,
                // so only explicit empty() calls flush.
                if (this.queue.size() == getMaxQueueLength()) {
                    LOGGER.debug("Event queue is full");

                    empty();
                }
            }
        }
    }

    /**
     * @return boolean true if empty, false otherwise
     */
    public boolean isEmpty() {
        return this.queue.isEmpty();
    }

    /**
     * @return maximum number of elements in queue (but not real queue length!)
     */
    public int getMaxQueueLength() {
        return this.maxQueueLength;
    }

    /**
     * Empties the queue.  This operation sends all queued contents to the listeners, before
     * clearing the queue.
     */
    public void empty() {
        synchronized (queue) {
            if (!this.isEmpty()) {
                // Listeners are notified before the clear. If a listener throws, the contents stay
                // queued.
                this.notifyQueueEmptied();
                this.queue.clear();
            }
        }
    }

    private void notifyQueueEmptied() {
        // The copy is a snapshot that the following clear() cannot alter. Every listener receives
        // this same list instance.
        final ArrayList<E> eventsToPost = new ArrayList<E>(this.queue);
        // Iterating a synchronizedList requires holding its lock, so an addListener() during a
        // dump waits until the dump ends.
        synchronized (listeners) {
            for (final BoundedNotifyingQueueListener<E> listener: listeners) {
                listener.onEmpty(eventsToPost);
            }
        }
    }

}
