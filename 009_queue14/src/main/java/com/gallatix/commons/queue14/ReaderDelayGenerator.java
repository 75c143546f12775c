package com.gallatix.commons.queue14;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class reacts to state transitions of the reader.Also,
 * it computes the delay between processing durations of a PersistingQueueReader.
 * It registers itself as a listener of the PersistingQueueReader and is notified
 * when a package has been processed.
 */
public class ReaderDelayGenerator implements PersistingQueueReaderListener {
    /**
     * Back-off in milliseconds, doubling each time: 1, 2, 4, 8, 16 then 32 seconds. After the
     * sixth delay, every later one stays at 32000.
     */
    private final static Long[] delays = {
        new Long( 1000 ), new Long( 2000 ), new Long( 4000 ),
        new Long( 8000 ), new Long( 16000 ), new Long( 32000 )
    };
    /**
     * Last connection state reported by the reader. It starts as false, meaning connected.
     */
    private boolean lostConnection;
    private final List communicationDelays;
    private java.util.Iterator delayIterator;
    private long currentDelay;
    /**
     * Constructor.
     * @param reader the reader whose notifications are listened to.
     */
    public ReaderDelayGenerator( PersistingQueueReader reader ) {
        // This object listens to the state changes.
        reader.addListener( this );
        communicationDelays = new ArrayList();
        for ( int i = 0; i < delays.length; i++ ) {
            communicationDelays.add( delays[ i ] );
        }
    }
    /**
     * Reset the delays when the connection state changes.
     * @param lostConnection true if the connection is lost
     * @param e the exception cause, if any
     */
    public void onProcess(boolean lostConnection, Exception e) {
        // Determine if the internal status has been changed.
        if( this.lostConnection != lostConnection ) {
            // Restarts only when the state flips. Repeated failures keep climbing the list, and
            // the first failure after a recovery starts again at 1000.
            this.lostConnection = lostConnection;
            // Reset the internal iterator for another
            // series of iterations, where the length of the
            // pause is checked.
            reset();
        }
    }
    /**
     * This method is called by the persistent queue reader observed
     * class when the dispatch operation raised an exception that cannot be recovered.
     * It is not possible to recover. The delay generator will do nothing. The reader
     * has shut itself down.
     * @param e the exception cause.
     */
    public void onDispatcherError(Exception e) {
        // do nothing
    }
    /**
     * Returns the delay value used for pausing. When the connection is recovered,
     * the connection reactivation delays start at the first item on the list above.
     * The code loops over the list until the delays is interrupted or when the last entry
     * of the delays is reached. Then, the last item on the list is used.
     *
     * @return the delay value for pausing in the thread.
     */
    public synchronized long getDelay() {
        // Created lazily, so after reset() the next call starts again at 1000.
        if ( delayIterator == null ) {
            delayIterator = communicationDelays.iterator();
        }
        // Once the list is used up, currentDelay keeps its last value of 32000.
        if ( delayIterator.hasNext() ) {
            currentDelay = ( ( Long ) delayIterator.next() ).longValue();
        }
        return currentDelay;
    }
    /**
     * Reset the lookup delay strategy. Set the internal iterator object to null
     * so that the lookup when the connection is lost does go from the beginning of the delay.
     * This way, a second series of delays are used.
     */
    public synchronized void reset() {
        delayIterator = null;
    }
}
