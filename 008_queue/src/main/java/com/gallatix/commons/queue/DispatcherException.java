package com.gallatix.commons.queue;

/**
 * Indicates a queue dispatch has failed.
 */
public class DispatcherException extends Exception {

    private static final long serialVersionUID = -1950460981591235488L;

    private final boolean recoverable;
    /**
     * Held as a Long so that null can mean no delay was given.
     */
    private final Long retryDelay;

    /**
     * The dispatcher has failed and is not reporting whether or not it has successfully recovered or can be retried.
     * @param message The exception message.
     * @param cause The original cause.
     */
    public DispatcherException(String message, Throwable cause) {
        // Defaults to recoverable with no retry delay.
        this(message, cause, true, null);
    }

    /**
     * The dispatcher has failed and is reporting whether or not it has successfully recovered or can be retried.
     * @param message The exception message.
     * @param cause The original cause.
     * @param recoverable True indicates the dispatch has been recovered or any error can be ignored.
     * False indicates the payload will be lost and the dispatcher cannot recover.
     * @param retryDelay The delay before retrying the dispatch in milliseconds, may be null.
     */
    public DispatcherException(String message, Throwable cause, boolean recoverable, Long retryDelay) {
        super(message, cause);
        this.recoverable = recoverable;
        this.retryDelay = retryDelay;
    }

    /**
     * Returns true if this error has been recovered or can be used to indicate success.
     * (This is useful if only certain dispatch paths can generate these errors and the dispatcher has nothing
     * more to do with the failed dispatch.)
     */
    public boolean isRecoverable() {
        return recoverable;
    }

    /**
     * Returns a delay before retrying the dispatch in milliseconds.
     * If <code>isRecoverable()</code> is true but this value is non-zero then the caller should arrange
     * to retry the dispatch after this delay.  The caller should inspect the exception chain find a payload
     * and arrange to redispatch it once the period has elapsed.
     */
    public Long getRetryDelay() {
        return retryDelay;
    }

    @Override
    public String getMessage() {
        StringBuilder sb = new StringBuilder(super.getMessage());
        // For example, a message of "send failed" gives "send failed recoverable=true
        // retryDelay=null".
        sb.append(" recoverable=").append(recoverable).append(" retryDelay=").append(retryDelay);
        return sb.toString();
    }

}
