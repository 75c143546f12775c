package com.gallatix.commons.slp;

/**
 * Thrown when an {@link SLPRegistrarThread} cannot be set up.
 */
public class SLPRegistrarException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     * @param cause the cause
     */
    public SLPRegistrarException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
