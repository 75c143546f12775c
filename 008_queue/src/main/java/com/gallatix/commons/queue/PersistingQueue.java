package com.gallatix.commons.queue;

import com.gallatix.commons.Constants;
import com.gallatix.commons.database.Database;
import com.gallatix.commons.database.DatabaseException;
import com.gallatix.commons.database.derby.DerbyDatabase;
import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.commons.jmx.MBeanServerHelper;
import com.gallatix.commons.queue.persistence.DefaultElementSerializer;
import com.gallatix.commons.queue.persistence.PersistentQueue;
import com.gallatix.commons.queue.persistence.PersistentQueueException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * A generic persistent, non-blocking queue that has a configurable memory buffer and corresponding persistent store.
 * </p>
 *
 * @param <T> queue payload type
 */
public class PersistingQueue<T> {

    /** Array of delays for when the queue is getting full. */
    private static final Long[] RETRY_DELAYS = { 10L, 13L, 18L, 25L };

    private static final Logger LOGGER = LoggerFactory.getLogger(PersistingQueue.class);

    /**
     * Null when persistence is disabled. isPersistent() depends on this.
     */
    private final PersistentQueue<T> persistentQueue;
    /**
     * Bounded to maxBufferSize. LinkedBlockingQueue rejects a capacity of 0 or less with
     * IllegalArgumentException.
     */
    private final LinkedBlockingQueue<T> payloadBuffer;

    /** Lock for buffer OPs. */
    private final Object bufferLock = new Object();

    /**
     * This lock is separate from bufferLock so that a waiting take() does not block put() or
     * poll(). put() signals it only after releasing bufferLock.
     */
    private final Object takeLock = new Object();

    /** Configurable Retry Delays. */
    private final List<Long> throttleDelays;

    private final PersistingQueueStatistics<T> statistics;

    /** State listeners. */
    private final List<PersistingQueueStateListener> listeners = Collections
            .synchronizedList(new LinkedList<PersistingQueueStateListener>());

    /** State transition listeners. */
    private final List<PersistingQueueTransitionListener<T>> transitionListeners = Collections
            .synchronizedList(new LinkedList<PersistingQueueTransitionListener<T>>());

    /** Common iterator for throttle implementations. */
    private Iterator<Long> throttleIterator;

    /** Shutdown flag. */
    private volatile boolean shutdown;

    /**
     * Guarded by takeLock.
     */
    private boolean interruptTake;

    private final boolean dumpStatisticsOnExit;

    /**
     * A generic, persistent, non-blocking queue that has a configurable memory buffer and corresponding persistent
     * store.
     *
     * @param maxBufferSize The queue's buffer size.
     * @throws PersistentQueueException
     * @throws DatabaseException
     */
    public PersistingQueue(final PersistenceConfig config, PersistingQueueStatistics<T> statistics,
            final int maxBufferSize) throws DatabaseException, PersistentQueueException {
        this(config, statistics, false, maxBufferSize, null);
    }

    /**
     * A generic, persistent, non-blocking queue that has a configurable memory buffer and corresponding persistent
     * store.
     *
     * @param config The persistence configuration.
     * @param maxBufferSize The queue's buffer size.
     * @throws PersistentQueueException
     * @throws DatabaseException
     */
    public PersistingQueue(final PersistenceConfig config, final PersistingQueueStatistics<T> statistics,
            final boolean dumpStatisticsOnExit, final int maxBufferSize, final ElementSerializer<T> serializer)
            throws DatabaseException, PersistentQueueException {

        this.dumpStatisticsOnExit = dumpStatisticsOnExit;
        this.payloadBuffer = new LinkedBlockingQueue<T>(maxBufferSize);
        this.statistics = statistics;

        // The throttle waits 10 + 13 + 18 + 25 = 66 ms in total across four retries.
        this.throttleDelays = Arrays.asList(RETRY_DELAYS);

        if (config.isPersistent()) {
            final Database database = new DerbyDatabase(config.getDerbyDbDir(), config.isEncrypted());
            if (serializer == null) {
                this.persistentQueue = new PersistentQueue<T>(database, new DefaultElementSerializer<T>());
            } else {
                this.persistentQueue = new PersistentQueue<T>(database, serializer);
            }

            LOGGER.info("Using persistent queue");

            // Moves elements left in the store into the buffer before any put() is accepted.
            fillBufferFromPersistentQueue();

        } else {
            this.persistentQueue = null;
        }

        // Now we expose the statistics through JMX
        MBeanServerHelper.getInstance().registerStandardMBean(statistics, statistics.getObjectName());

        LOGGER.info("Created Persisting Queue");
    }

    /**
     * Put an element onto the queue. If the memory buffer is full this method attempts to persist the element;
     * without persistence it retries for a short while. If it's not possible to buffer the element or to write
     * it to the persistent store then the element is dropped (see
     * {@linkplain PersistingQueueStatistics#itemCreated(Object)} and
     * {@linkplain PersistingQueueStatistics#itemDropped(Object)}).
     *
     * @param element The element to enqueue.
     */
    public void put(final T element) {
        synchronized (bufferLock) {
            if (this.shutdown) {
                throw new IllegalStateException(I18nTextFactory.getTranslator("com.gallatix.commons.Messages")
                        .translate(Constants.QUEUE_SHUTDOWN));
            }

            LOGGER.debug("{}", element);

            // Every put is counted as created once, whatever the outcome.
            this.statistics.itemCreated(element);

            final boolean success = this.payloadBuffer.offer(element);

            if (success) {
                checkStateAndNotify();

            } else if (isPersistent()) {
                // When the buffer is full, the element goes straight to the store with no retry.
                saveToPersistentQueue(element);

            } else {
                // Throttle
                this.throttleIterator = this.throttleDelays.iterator();

                boolean successfulThrottle = false;

                while (this.throttleIterator.hasNext() && !successfulThrottle && !this.shutdown) {
                    throttle();
                    successfulThrottle = !this.shutdown && this.payloadBuffer.offer(element);
                }

                // A throttled success notifies only the transition listeners, not the state
                // listeners.
                noPersistencePostProcessing(element, successfulThrottle);
            }
        }

        LOGGER.trace("Signal take()");
        // notify() wakes at most one waiting take(), which matches the single element added.
        synchronized (takeLock) {
            this.takeLock.notify();
        }
        LOGGER.trace("Signalled take()");
    }

    /**
     * This method retrieves the head of the queue and blocks until an item is available.
     * It returns null if the take was interrupted, either by {@link #interruptTake()} or by a thread interrupt.
     *
     * @return An element from the queue, or null when interrupted
     */
    public T take() {
        if (this.shutdown) {
            throw new IllegalStateException(I18nTextFactory.getTranslator("com.gallatix.commons.Messages")
                    .translate(Constants.QUEUE_SHUTDOWN));
        }

        T element = null;

        synchronized (takeLock) {
            // The buffer is polled again after every wake, so spurious wakeups are harmless.
            while (!interruptTake) {
                element = poll();

                if (element != null) {
                    // Item Ready, let it through
                    break;
                }

                try {
                    /*
                     * It's ok to be blocked indefinitely, a put() will signal us.
                     * In absence of that to ensure the persistent queue is drained
                     * we've opted for a timeout.
                     */
                    takeLock.wait(500);

                } catch (InterruptedException e) {
                    LOGGER.info("The take has been interrupted");
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            // reset flag so that subsequent calls are not interrupted
            interruptTake = false;

            return element;
        }
    }

    /**
     * Interrupt the take method temporarily.
     */
    public void interruptTake() {
        synchronized (takeLock) {
            interruptTake = true;
            // notifyAll() wakes every waiting take(). The first one to exit clears the flag, so
            // the rest see it false and go back to waiting.
            takeLock.notifyAll();
        }
    }

    /**
     * @return An element from the queue, null in case the queue is empty.
     */
    public T poll() {
        T element = null;

        synchronized (bufferLock) {
            if (this.shutdown) {
                throw new IllegalStateException(I18nTextFactory.getTranslator("com.gallatix.commons.Messages")
                        .translate(Constants.QUEUE_SHUTDOWN));
            }

            if (payloadBuffer.isEmpty()) {
                fillBufferFromPersistentQueue();
            }

            if (!payloadBuffer.isEmpty()) {
                element = payloadBuffer.remove();
                // The same check runs after a removal, so transition listeners receive onPut()
                // here as well.
                checkStateAndNotify();

                // We've removed a message, now fill the buffer back up
                fillBufferFromPersistentQueue();
            }
        }

        LOGGER.debug("{}", element);

        return element;
    }

    /**
     * Shuts down the queue. If persistent, the given element and the buffered elements are written to the
     * persistent store, otherwise they are dropped.
     *
     * @param element An outstanding element to save first, may be null.
     */
    public void shutdown(final T element) {
        synchronized (bufferLock) {
            if (this.shutdown) {
                throw new IllegalStateException(I18nTextFactory.getTranslator("com.gallatix.commons.Messages")
                        .translate(Constants.QUEUE_SHUTDOWN));
            }

            // Set flag to prevent further writes
            this.shutdown = true;

            // The outstanding element is written before the buffered ones.
            if (isPersistent()) {
                if (element != null) {
                    LOGGER.info("Saving first outstanding element to persistent queue...");
                    saveToPersistentQueue(element);
                }

                for (T p : payloadBuffer) {
                    LOGGER.info("Pushing queue to persistence...");
                    saveToPersistentQueue(p);
                }

                // The store is closed only after all writes above have been attempted.
                persistentQueue.shutdown();

            } else {
                if (element != null) {
                    this.statistics.itemDropped(element);
                }

                for (T p : payloadBuffer) {
                    this.statistics.itemDropped(p);
                }

                payloadBuffer.clear();
            }
        }

        // Transition listeners hear of the shutdown only after the elements have been saved or
        // counted as dropped.
        for (PersistingQueueTransitionListener<T> listener : transitionListeners) {
            listener.onShutdown();
        }

        if (dumpStatisticsOnExit) {
            LOGGER.info(this.statistics.getQueueStatistics());
        }

        LOGGER.info("Unregistering Statistics MBean ...");
        // A failed unregistration is logged only. Shutdown still completes.
        if (!MBeanServerHelper.getInstance().unregisterMBean(this.statistics.getObjectName())) {
            LOGGER.error("Failed to unregister MBean {}", this.statistics.getObjectName());
        }

        LOGGER.info("Terminated.");
    }

    public boolean isShutdown() {
        return this.shutdown;
    }

    private void noPersistencePostProcessing(final T element, final boolean success) {
        // not persisting
        if (success) {
            // item written
            for (PersistingQueueTransitionListener<T> listener : transitionListeners) {
                listener.onPut();
            }

        } else {
            // Drop message
            LOGGER.debug("Dropping {}", element);
            this.statistics.itemDropped(element);

            for (PersistingQueueTransitionListener<T> listener : transitionListeners) {
                listener.onDrop(element);
            }
        }
    }

    private void fillBufferFromPersistentQueue() {
        if (isPersistent()) {
            LOGGER.debug("Fill the buffer from database");

            boolean done = false;
            // Loops until the buffer is full or the store is empty. The store is polled only while
            // the buffer has room, so every polled element is kept.
            while (!done && payloadBuffer.remainingCapacity() > 0) {
                final T element = persistentQueue.poll();

                if (element == null) {
                    done = true;

                } else {
                    this.statistics.itemReadFromPersistence(element);

                    LOGGER.debug("Read {} from persistence", element);

                    payloadBuffer.offer(element);
                }

            }
        }
    }

    private void saveToPersistentQueue(final T element) {
        // Any failure is counted as a drop and logged. It is not rethrown, so put() returns
        // normally.
        try {
            persistentQueue.put(element);

            this.statistics.itemWrittenToPersistence(element);

            LOGGER.debug("Wrote {} to persistence", element);

        } catch (Exception e) {
            LOGGER.error(I18nTextFactory.getTranslator("com.gallatix.commons.Messages")
                    .translate(Constants.QUEUE_DROP_ELEMENT), e);

            this.statistics.itemDropped(element);
        }
    }

    private void throttle() {
        final long nextTimeToSleep = this.throttleIterator.next();

        LOGGER.debug("Sleeping for {}", nextTimeToSleep);

        try {
            // Waiting releases bufferLock so poll() can free space. An interrupt during the wait is
            // logged and the interrupt status restored. The next offer still runs.
            bufferLock.wait(nextTimeToSleep);
        } catch (InterruptedException e) {
            LOGGER.debug("Error while throttling", e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Add a listener for state notifications.
     *
     * @param listener The listener.
     */
    public void addListener(final PersistingQueueStateListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Add a listener for transition notifications.
     *
     * @param listener The listener.
     */
    public void addTransitionListener(final PersistingQueueTransitionListener<T> listener) {
        this.transitionListeners.add(listener);
    }

    /**
     * Check state and, transitional and state listeners.
     */
    private void checkStateAndNotify() {
        for (PersistingQueueStateListener listener : this.listeners) {
            // Fewer than 2 free slots counts as full. For example, with capacity 10, a size of 9
            // or 10 fires onGettingFull(). With capacity 2 and size 1 there is only one slot left,
            // so onGettingFull() fires instead of onGettingEmpty().
            if (payloadBuffer.remainingCapacity() < 2) {
                listener.onGettingFull();

            } else if (payloadBuffer.size() == 1) {
                // We have a single element and need to check if getting empty
                listener.onGettingEmpty();

            }
        }

        // Transition listeners get onPut() on every call, whatever the buffer level.
        for (PersistingQueueTransitionListener<T> listener : this.transitionListeners) {
            listener.onPut();
        }
    }

    boolean isPersistent() {
        return this.persistentQueue != null;
    }

    PersistentQueue<T> getPersistentQueue() {
        return persistentQueue;
    }

    /**
     * Clears the buffer and, if persistent, the persistent store.
     */
    void clear() {
        // The buffer is cleared first, then the store. A store failure is logged, not thrown.
        payloadBuffer.clear();

        if (isPersistent()) {
            try {
                persistentQueue.clear();
            } catch (PersistentQueueException e) {
                LOGGER.error("FATAL: Error clearing persistent queue.", e);
            }
        }
    }

    /**
     * @return the in-memory payload buffer
     */
    LinkedBlockingQueue<T> getPayloadBuffer() {
        return payloadBuffer;
    }

}
