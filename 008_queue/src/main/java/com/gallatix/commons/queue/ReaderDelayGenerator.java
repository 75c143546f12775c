package com.gallatix.commons.queue;

import com.gallatix.commons.delay.DelayGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates delays appropriate for a persisting queue reader. This implements {@link PersistingQueueReaderListener}
 * and visits every payload dispatch. If the payload dispatch fails then the dispatch is about to go on a delay
 * loop to retrieve data to send later.
 *
 * @param <T> the event type being processed
 */
public class ReaderDelayGenerator<T> extends DelayGenerator implements PersistingQueueReaderListener<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReaderDelayGenerator.class);

    private boolean lostConnection;

    /**
     * @param reader the reader that payloads if forwarding them to the consumer
     */
    public ReaderDelayGenerator(PersistingQueueReader<T> reader) {
        // Registering itself here means every dispatch attempt reaches onProcess.
        reader.addListener(this);
        LOGGER.info("Created delay geneerator");
    }

    /**
     * A payload forward has been attempted, which may or may not have succeeded. If the state of the connection
     * has changed then change the local state that generates delay times.
     *
     * @param lostConn {@code true} if connection has been lost.
     * @param excep if there was a problem
     */
    @Override
    public void onProcess(boolean lostConn, Exception excep) {
        LOGGER.debug("lost connection {}", lostConn);
        // A reset happens only when the state changes. lostConnection starts false, so the first
        // success does not reset, while the first failure does; repeated failures leave the delay
        // sequence running on.
        if (lostConnection != lostConn) {
            // This is observed each time a message is sent
            lostConnection = lostConn;
            LOGGER.debug("Re-initialize delay generator, connected={}", !lostConn);
            // Resetting restarts the generated delay times whenever the
            // connection state changes.
            reset();
        }
    }

    /**
     * Unrecoverable errors do not affect delays, because the reader stops after them.
     */
    @Override
    public void onDispatcherError(Exception e) {
    }
}
