package com.gallatix.commons.queue;

import com.gallatix.commons.Mutex;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides the runnable processor, that pulls payloads from the queue and sends them to the dispatcher.
 * The processor provides functionality for graceful shutdown and handling any outstanding payloads.
 *
 * @param <T> the type of item in the queue
 */
public class PersistingQueueReader<T> implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(PersistingQueueReader.class);

    /**
     * Shared by the worker loop and shutdown(). Only the shutdown flag is guarded, by
     * shutdownLock; shutdown() reads currentPayload only after joining the worker.
     */
    private final PersistingQueueReaderState<T> dispatcherState = new PersistingQueueReaderState<T>();

    private final PersistingQueue<T> queue;
    private final PayloadDispatcher<T> dispatcher;
    private final Mutex delayMutex = new Mutex();
    private final ReaderDelayGenerator<T> delayGenerator;
    private final List<PersistingQueueReaderListener<T>> listeners;
    private final String threadName;
    private Thread runnerThread;

    /**
     * @param queue      the queue to pull events from
     * @param threadName the name to give the worker thread
     * @param dispatcher the dispatcher to send events to
     */
    public PersistingQueueReader(PersistingQueue<T> queue, String threadName, PayloadDispatcher<T> dispatcher) {
        this.queue = queue;
        this.threadName = threadName;
        this.dispatcher = dispatcher;
        listeners = new LinkedList<PersistingQueueReaderListener<T>>();
        // The generator registers itself as a listener here, so it sees the outcome of every
        // dispatch attempt.
        delayGenerator = new ReaderDelayGenerator<T>(this);
    }

    /**
     * Add a listener with callbacks when events happens in this reader.
     *
     * @param listener the listener to add.
     */
    public void addListener(PersistingQueueReaderListener<T> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * The main routine for the thread.
     */
    @Override
    public void run() {
        LOGGER.info("Thread starts...");

        do {
            // After a failed dispatch, wait before retrying. The wait is skipped once shut down,
            // so the loop can reach its exit check without waiting.
            if (dispatcherState.connectionLost && !isShutdown()) {
                delay();
            }

            // A payload whose dispatch failed stays in currentPayload and is retried before
            // anything new is taken.
            if (dispatcherState.currentPayload == null) {
                dispatcherState.currentPayload = queue.take();
            }

            // take() may return null, for example after interruptTake(), so a null payload is
            // skipped.
            if (dispatcherState.currentPayload != null) {
                processCurrentPayload();
            }
        }
        while (!isShutdown());
        LOGGER.info("Thread ends...");
    }

    /**
     * Shutdown this reader, and start a clean shut down of the queue (including handling of a partially read payload).
     */
    public void shutdown() {
        LOGGER.info("Stop the dispatcher thread...");
        // Set the flag before waking the worker, so that once woken from a delay or a blocked take
        // it sees shutdown on its next check.
        setShutdown(true);
        breakDelay();
        queue.interruptTake();
        //We must wait for the worker thread to stop before proceeding
        boolean interrupted = false;
        while (runnerThread.isAlive()) {
            try {
                // start() must have been called first, otherwise runnerThread is null. After the join
                // only this thread touches currentPayload.
                runnerThread.join();
            } catch (InterruptedException e) {
                LOGGER.debug("Interrupted", e);
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        LOGGER.info("Recover any outstanding batches and send them...");
        // Drain what is left: first the held payload, then queued ones, until one fails.
        if (dispatcherState.currentPayload == null) {
            dispatcherState.currentPayload = queue.poll();
        }

        if (dispatcherState.currentPayload != null) {
            sendPendingPayloads();
        }

        LOGGER.info("Dispatcher terminated, returning {}", dispatcherState.currentPayload);
        // Whatever payload remains is handed back to the queue; it is null if everything was sent.
        queue.shutdown(dispatcherState.currentPayload);
    }

    /**
     * Start the reader (start the worker thread).
     */
    public void start() {
        runnerThread = new Thread(this, threadName);
        runnerThread.start();
    }

    /**
     * @return {@code true} if the reader has been shut down, {@code false} otherwise
     */
    public boolean isShutdown() {
        synchronized (dispatcherState.shutdownLock) {
            return dispatcherState.shutdown;
        }
    }

    /**
     * If a connection has been lost then delay sending the batch.
     */
    private void delay() {
        synchronized (delayMutex) {
            try {
                delayMutex.wait(delayGenerator.getDelay());
            }
            catch (InterruptedException e) {
                LOGGER.debug("Interrupted", e);
            }
        }
    }

    /**
     * Success clears currentPayload. A recoverable failure keeps it for a retry. An unrecoverable
     * error or any other exception stops the loop with the payload still held, so shutdown() tries
     * it once more.
     */
    private void processCurrentPayload() {
        try {
            dispatcher.dispatch(dispatcherState.currentPayload);
            dispatcherState.connectionLost = false;
            notifyForward(null);
            dispatcherState.currentPayload = null;
        }
        catch (DispatcherException e) {
            if (e.isRecoverable()) {
                // Recoverable connection problem; retry later
                dispatcherState.connectionLost = true;
                notifyForward(e);
                // This wait comes on top of the generator delay, which the next loop pass also
                // applies because connectionLost is now set.
                if (e.getRetryDelay() != null) {
                    delay(e.getRetryDelay());
                }
            }
            else {
                // Unrecoverable error
                dispatcherState.connectionLost = true;
                notifyDispatcherError(e);
                setShutdown(true);
            }
        }
        catch (Exception e) {
            LOGGER.warn("Unexpected exception, aborting queue reader", e);
            setShutdown(true);
        }
    }

    private void delay(long timeout) {
        synchronized (delayMutex) {
            try {
                delayMutex.wait(timeout);
            }
            catch (InterruptedException e) {
                LOGGER.trace("Interrupted", e);
            }
        }
    }

    /**
     * One attempt per payload. The first failure stops draining and leaves the failed payload in
     * currentPayload for queue.shutdown().
     */
    private void sendPendingPayloads() {
        boolean success = true;
        do {
            try {
                dispatcher.dispatch(dispatcherState.currentPayload);
                dispatcherState.currentPayload = null;
            }
            catch (Exception e) {
                dispatcherState.connectionLost = true;
                notifyForward(e);
                success = false;
            }
            if (dispatcherState.currentPayload == null) {
                dispatcherState.currentPayload = queue.poll();
            }
        }
        while (dispatcherState.currentPayload != null && success);
    }

    /**
     * A null exception tells listeners the dispatch succeeded.
     */
    private void notifyForward(Exception e) {
        synchronized (listeners) {
            for (PersistingQueueReaderListener<T> listener : listeners) {
                listener.onProcess(dispatcherState.connectionLost, e);
            }
        }
    }

    private void notifyDispatcherError(DispatcherException e) {
        synchronized (listeners) {
            for (PersistingQueueReaderListener<T> listener : listeners) {
                listener.onDispatcherError(e);
            }
        }
    }

    private void setShutdown(boolean b) {
        synchronized (dispatcherState.shutdownLock) {
            dispatcherState.shutdown = b;
        }
    }

    /**
     * Wakes the worker from either delay method early.
     */
    private void breakDelay() {
        synchronized (delayMutex) {
            delayMutex.notifyAll();
        }
    }

}
