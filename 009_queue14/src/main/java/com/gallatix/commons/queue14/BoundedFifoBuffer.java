/*
 * Holds up to a fixed number of non-null Serializable elements in arrival order, backed by a
 * synchronized ArrayList. add appends at the tail and remove takes from the head. Each of them
 * locks the list, so its fullness or emptiness check and the change that follows happen as one
 * step. A full buffer rejects add with BufferOverflowException, and an empty one rejects remove
 * with BufferUnderflowException.
 */
package com.gallatix.commons.queue14;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BoundedFifoBuffer
{
    private final List elements;

    private final int maxElements;

    public BoundedFifoBuffer()
    {
        this(32);
    }

    public BoundedFifoBuffer( int maxElements )
    {
        // A capacity of zero or below is refused, so isFull can only become true after at least
        // one add.
        if ( maxElements <= 0 )
        {
            throw new IllegalArgumentException( "Buffer size must be greater than 0" );
        }

        this.maxElements = maxElements;
        this.elements = Collections.synchronizedList(new ArrayList());
    }

    public void add( Serializable element )
    {
        if ( null == element )
        {
            throw new NullPointerException( "Attempted to add null object to buffer" );
        }

        synchronized ( elements )
        {
            if ( isFull() )
            {
                throw new BufferOverflowException( new StringBuffer().append( "The buffer cannot hold more than " )
                        .append( maxElements ).append( " objects." ).toString() );
            }

            elements.add( element );
        }
    }

    public Serializable remove()
    {
        synchronized ( elements )
        {
            if ( isEmpty() )
            {
                throw new BufferUnderflowException( "The buffer is empty" );
            }

            // Removing index 0 shifts the rest down, so the element added earliest comes out
            // first; e.g. after adding a, b, c, remove returns a and then b.
            return (Serializable) elements.remove( 0 );
        }
    }

    public Iterator iterator()
    {
        return elements.iterator();
    }

    public boolean isEmpty()
    {
        return elements.isEmpty();
    }

    public boolean isFull()
    {
        return elements.size() == maxElements;
    }

    public void clear()
    {
        elements.clear();
    }

    public int size()
    {
        return elements.size();
    }

    public int maxSize()
    {
        return maxElements;
    }
}
