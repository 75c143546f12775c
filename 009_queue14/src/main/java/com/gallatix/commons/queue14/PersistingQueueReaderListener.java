package com.gallatix.commons.queue14;

/**
 * Interface definition for state notification for the persistent
 * queue reader.
 */
public interface PersistingQueueReaderListener {
    /**
     * This method is called by the persistent queue reader whilst
     * processing payloads.
     * @param lostCommunication true if the process cannot access
     * the distant application.
     * @param cause the exception cause.
     */
    public void onProcess(boolean lostCommunication, Exception cause);
    /**
     * This method is called by the persistent queue reader
     * when the dispatch operation raised an exception that cannot be recovered.
     * It is not possible to recover. The reader will exit.
     * @param cause the exception cause.
     */
    public void onDispatcherError(Exception cause);
}
