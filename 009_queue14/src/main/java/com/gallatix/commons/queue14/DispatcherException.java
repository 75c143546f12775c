/*
 * Checked exception a dispatcher throws when a dispatch fails. It carries whether the dispatch may
 * be retried and an optional delay before retrying.
 */
package com.gallatix.commons.queue14;

public class DispatcherException extends Exception
{
    private static final long serialVersionUID = -1950460981591235488L;
    private final boolean recoverable;
    private final Long retryDelay;

    public DispatcherException( String message, Throwable cause )
    {
        // The two-argument form marks the failure recoverable, with no retry delay.
        this( message, cause, true, null );
    }

    public DispatcherException( String message, Throwable cause, boolean recoverable, Long retryDelay )
    {
        super(message, cause);
        this.recoverable = recoverable;
        this.retryDelay = retryDelay;
    }

    public boolean isRecoverable()
    {
        return recoverable;
    }

    public Long getRetryDelay()
    {
        return retryDelay;
    }

    /**
     * Adds both fields to the message; e.g. "send failed" becomes "send failed recoverable=true
     * retryDelay=null".
     */
    public String getMessage()
    {
        StringBuffer sb = new StringBuffer(super.getMessage());
        sb.append( " recoverable=" ).append( recoverable ).append( " retryDelay=" ).append( retryDelay );
        return sb.toString();
    }
}
