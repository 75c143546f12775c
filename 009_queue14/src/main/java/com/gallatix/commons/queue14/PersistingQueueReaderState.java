package com.gallatix.commons.queue14;

import java.io.Serializable;

/**
 * This class keeps the state of the persistent queue reader: the payload
 * currently being processed, the shutdown flag with its lock and whether
 * the connection has been lost.
 */
class PersistingQueueReaderState {
    /**
     * Written by the reader thread while it runs, and by shutdown() only after joining that
     * thread.
     */
    public Serializable currentPayload;
    public boolean shutdown;
    public boolean connectionLost;
    /**
     * Shared by isShutdown and setShutdown to guard the shutdown flag.
     */
    public Object shutdownLock = new Object();
}
