/*
 * Unchecked exception that BoundedFifoBuffer.add raises when the buffer is already full.
 */
package com.gallatix.commons.queue14;

public class BufferOverflowException extends RuntimeException
{

    private static final long serialVersionUID = 5138808552837449478L;

    public BufferOverflowException( final String s )
    {
        super( s );
    }
}
