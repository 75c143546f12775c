package com.gallatix.commons.queue.persistence;

/**
 * Signals that an exception of some sort has occurred within the persistent queue.
 */
public class PersistentQueueException extends Exception {

    /**
     * Fixed so serialized instances stay readable when the class is recompiled.
     */
    private static final long serialVersionUID = 1383096642354209525L;

    /**
     * Constructs a {@code PersistentQueueException} with the specified detail message.
     *
     * @param message the detail message
     */
    public PersistentQueueException(String message) {
        super(message);
    }

    /**
     * Constructs a {@code PersistentQueueException} with the specified cause.
     *
     * @param cause the underlying exception
     */
    public PersistentQueueException(Throwable cause) {
        // The detail message becomes cause.toString(), or null when cause is null.
        super(cause);
    }

    /**
     * Constructs a {@code PersistentQueueException} with the specified detail message
     * and cause.
     *
     * @param message the detail message
     * @param cause   the underlying exception
     */
    public PersistentQueueException(String message, Throwable cause) {
        super(message, cause);
    }
}
