package com.gallatix.commons.slp;

/**
 * An SLP failure with its RFC 2614 error code (see {@link SLPConstants}).
 */
public class ServiceLocationException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final short errorCode;

    /**
     * @param message what went wrong
     * @param errorCode the SLP error code
     */
    public ServiceLocationException(String message, short errorCode)
    {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * @param message what went wrong
     * @param errorCode the SLP error code
     * @param cause the cause
     */
    public ServiceLocationException(String message, short errorCode, Throwable cause)
    {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * @return the SLP error code
     */
    public short getErrorCode()
    {
        return errorCode;
    }

    @Override
    public String getMessage()
    {
        return super.getMessage() + " Error code: " + errorCode;
    }
}
