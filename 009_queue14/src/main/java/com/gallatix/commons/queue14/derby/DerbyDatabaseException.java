package com.gallatix.commons.queue14.derby;

/**
 * Thrown when a Derby database cannot be created.
 */
public class DerbyDatabaseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DerbyDatabaseException( String message, Throwable cause )
    {
        super(message, cause);
    }
}
