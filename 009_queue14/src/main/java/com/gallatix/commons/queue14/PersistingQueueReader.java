package com.gallatix.commons.queue14;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This dispatcher class does the job of shoveling content out
 * of the queue. It takes a PayloadDispatcher instance as a constructor
 * parameter.
 */
public class PersistingQueueReader implements Runnable {
    /**
     * The logger for this class;
     */
    private static final Logger LOGGER = Logger.getLogger( PersistingQueueReader.class.getName() );
    /**
     * Keeps currentPayload across loop turns, so a failed dispatch is retried with the same
     * payload.
     */
    private PersistingQueueReaderState dispatcherState;
    private final PersistingQueue queue;
    private final PayloadDispatcher dispatcher;
    /**
     * Both delay methods wait on this monitor, and breakDelay() wakes them for shutdown.
     */
    private Object delayMutex = new Object();
    private final ReaderDelayGenerator delayGenerator;
    private final List listeners;
    private final String threadName;
    private Thread runnerThread;
    /**
     * Constructor.
     * inject the queue and the dispatcher strategy.
     *
     * @param queue The queue to shovel content from
     * @param threadName name of the thread to be used
     * @param dispatcher the dispatcher strategy to use.
     */
    public PersistingQueueReader( PersistingQueue queue, String threadName,
        PayloadDispatcher dispatcher ) {
        this.queue = queue;
        this.threadName = threadName;
        this.dispatcher = dispatcher;
        dispatcherState = new PersistingQueueReaderState();
        listeners = new LinkedList();
        // The generator registers itself as a listener here and tracks connection changes through
        // notifyForward.
        delayGenerator = new ReaderDelayGenerator( this );
    }
    /**
     * Register a listener object that gets notified everytime a package
     * has been sent or sending has failed or connection has been lost...
     * @param listener the listener object of the class PersistingQueueReaderListener
     */
    public void addListener( PersistingQueueReaderListener listener ) {
        synchronized( listeners ) {
            listeners.add( listener );
        }
    }
    /**
     * Runs asynchronously.
     */
    public void run() {
        LOGGER.log( Level.FINE, "Thread starts..." );
        do {
            // Back-off happens only after a failed dispatch. It is skipped once shutdown is set so
            // that the loop ends promptly.
            if( dispatcherState.connectionLost && !isShutdown() ) {
                delay();
            }
            if( dispatcherState.currentPayload == null ) {
                // Blocks until an element arrives. It returns null after interruptTake, and the
                // loop then checks for shutdown.
                dispatcherState.currentPayload = queue.take();
            }
            if( dispatcherState.currentPayload != null ) {
                processCurrentPayload();
            }
        }
        while( !isShutdown() );
        LOGGER.log( Level.FINE, "Thread ends..." );
    }
    /**
     * Terminate the dispatcher thread and send remaining outstanding batches.
     */
    public void shutdown() {
        LOGGER.log( Level.FINE, "Stop the dispatcher thread..." );
        // The flag is set first, then the delay and take are woken, so the run loop sees it and
        // exits.
        setShutdown(true);
        breakDelay();
        queue.interruptTake();
        boolean interrupted = false;
        while( runnerThread.isAlive() ) {
            try {
                // start() must have been called first. After the join, only this thread touches
                // dispatcherState.
                runnerThread.join();
            }
            catch ( InterruptedException e ) {
                LOGGER.log( Level.FINE, "Interrupted", e );
                interrupted = true;
            }
        }
        if( interrupted ) {
            Thread.currentThread().interrupt();
        }
        LOGGER.log( Level.FINE, "Recover any outstanding batches and send them..." );
        // A payload whose dispatch failed is still held here and is sent before anything new.
        if( dispatcherState.currentPayload == null ) {
            dispatcherState.currentPayload = queue.poll();
        }
        if( dispatcherState.currentPayload != null ) {
            sendPendingPayloads();
        }
        LOGGER.log( Level.FINE, "Dispatcher terminated, returning " + dispatcherState.currentPayload );
        // Whatever could not be sent is handed to the queue, which persists it or counts it as
        // dropped.
        queue.shutdown(dispatcherState.currentPayload);
    }
    /**
     * Start the dispatcher thread.
     */
    public void start() {
        runnerThread = new Thread( this, threadName );
        runnerThread.start();
    }
    /**
     * Indicates whether the dispatcher is shutdown.
     *
     * @return true if it is shutdown; false otherwise
     */
    public boolean isShutdown() {
        synchronized( dispatcherState.shutdownLock ) {
            return dispatcherState.shutdown;
        }
    }
    /**
     * Wait on a mutex object for some time. Call this from the main
     * run method.
     */
    private void delay() {
        synchronized( delayMutex ) {
            try {
                delayMutex.wait( delayGenerator.getDelay() );
            }
            catch ( InterruptedException e ) {
                LOGGER.log( Level.FINE, "Interrupted", e );
            }
        }
    }
    /**
     * We have a payload to process. Dispatch it.
     */
    private void processCurrentPayload() {
        try {
            dispatcher.dispatch( dispatcherState.currentPayload );
            dispatcherState.connectionLost = false;
            // A success with lostCommunication false lets the delay generator reset after a
            // recovery.
            notifyForward(null);
            // Set this way so that it is obvious this
            // item is sent
            dispatcherState.currentPayload = null;
        }
        catch( DispatcherException e ) {
            if(e.isRecoverable()) {
                dispatcherState.connectionLost = true;
                notifyForward(e);
                /*
                 * There is a delay; go to sleep for a while.
                 * Interrupting the delay will stop the loop.
                 */
                if(e.getRetryDelay() != null) {
                    // The run loop then also waits the generator delay, because connectionLost is
                    // still true.
                    delay( e.getRetryDelay().longValue() );
                }
            }
            else {
                dispatcherState.connectionLost = true;
                notifyDispatcherError(e);
                // currentPayload is kept, so a later shutdown() tries it once more and then hands
                // it to the queue.
                setShutdown( true );
            }
        }
        catch( Exception e ) {
            // Shutdown...Non recoverable error
            LOGGER.log( Level.SEVERE, "Unexpected dispatch error, reader stops", e );
            setShutdown( true );
        }
    }
    /**
     * Wait on the mutex object for the given time.
     */
    private void delay( long timeout ) {
        synchronized( delayMutex ) {
            try {
                delayMutex.wait( timeout );
            }
            catch ( InterruptedException e ) {
                // Just continue the other loops.
                LOGGER.log( Level.FINE, "Interrupted", e );
            }
        }
    }
    /**
     * Send the remaining packages without pausing and waiting to the queue.
     * This method blocks until they have all been sent or a dispatch fails.
     */
    private void sendPendingPayloads() {
        // Try to empty the queue at will.
        boolean success = true;
        // Stops at the first failure or when poll finds nothing. A failed payload stays in
        // currentPayload.
        while( true ) {
            try {
                dispatcher.dispatch( dispatcherState.currentPayload );
                dispatcherState.currentPayload = null;
            }
            catch( Exception e ) {
                // Make a note that the last run has been interrupted in
                // order to locate the need for alert
                // and applicable exit.
                dispatcherState.connectionLost = true;
                notifyForward(e);
                success = false;
            }
            // Look for more payloads...
            if( dispatcherState.currentPayload == null ) {
                dispatcherState.currentPayload = queue.poll();
            }
            if( dispatcherState.currentPayload == null || !success )
                break;
        }
    }

    private void notifyForward(Exception e) {
        synchronized( listeners ) {
            for( Iterator i = listeners.iterator(); i.hasNext(); ) {
                PersistingQueueReaderListener listener = ( PersistingQueueReaderListener ) i.next();
                listener.onProcess(dispatcherState.connectionLost, e);
            }
        }
    }

    private void notifyDispatcherError(DispatcherException e) {
        synchronized( listeners ) {
            for( Iterator i = listeners.iterator(); i.hasNext(); ) {
                PersistingQueueReaderListener listener = ( PersistingQueueReaderListener ) i.next();
                listener.onDispatcherError(e);
            }
        }
    }

    private void setShutdown(boolean shutdown) {
        synchronized(dispatcherState.shutdownLock) {
            dispatcherState.shutdown = shutdown;
        }
    }
    /**
     * Wake up the waiting thread to stop waiting.
     */
    private void breakDelay() {
        synchronized( delayMutex ) {
            delayMutex.notifyAll();
        }
    }
}
