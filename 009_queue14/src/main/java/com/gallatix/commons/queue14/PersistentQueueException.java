/*
 * Checked exception for queue failures; PersistentQueueDerby wraps SQL, I/O and database errors in
 * it through the cause constructor.
 */
package com.gallatix.commons.queue14;

public class PersistentQueueException extends Exception
{
    private static final long serialVersionUID = 1383096642354209525L;

    public PersistentQueueException( String message )
    {
        super(message);
    }

    public PersistentQueueException( Throwable cause )
    {
        super(cause);
    }

    public PersistentQueueException( String message, Throwable cause )
    {
        super(message, cause);
    }
}
