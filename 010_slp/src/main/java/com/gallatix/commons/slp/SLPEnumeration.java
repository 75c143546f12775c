package com.gallatix.commons.slp;

import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The results of a {@link Locator} look-up. Once destroyed it gives no more elements.
 *
 * @param <T> the element type
 */
public abstract class SLPEnumeration<T> implements Enumeration<T>
{
    private final List<T> elements;
    private int index;
    private boolean destroyed;

    protected SLPEnumeration(List<T> elements)
    {
        this.elements = elements;
    }

    @Override
    public boolean hasMoreElements()
    {
        return !destroyed && index < elements.size();
    }

    @Override
    public T nextElement()
    {
        if (destroyed)
        {
            throw new IllegalStateException("The enumeration has been destroyed");
        }
        if (index >= elements.size())
        {
            throw new NoSuchElementException();
        }
        return elements.get(index++);
    }

    /**
     * @return the next element
     */
    public T next()
    {
        return nextElement();
    }

    /**
     * Drops the elements.
     */
    public void destroy()
    {
        destroyed = true;
        elements.clear();
    }

    public boolean isDestroyed()
    {
        return destroyed;
    }
}
