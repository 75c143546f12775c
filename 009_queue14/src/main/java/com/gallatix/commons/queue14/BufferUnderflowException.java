/*
 * Unchecked exception that BoundedFifoBuffer.remove raises when the buffer holds no elements.
 */
package com.gallatix.commons.queue14;

public class BufferUnderflowException extends RuntimeException
{

    private static final long serialVersionUID = -7922751302394235864L;

    public BufferUnderflowException( final String s )
    {
        super( s );
    }
}
