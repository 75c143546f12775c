package com.gallatix.commons.slp;

/**
 * One value of an SLP attribute (RFC 2608 section 5): a string, an integer, a boolean or opaque
 * bytes.
 *
 * @param <T> the type of the value
 */
public abstract class AttributeValue<T>
{
    protected final T value;

    protected AttributeValue(T value)
    {
        this.value = value;
    }

    public T getValue()
    {
        return value;
    }

    /**
     * @return the simple class name of the value, e.g. "String" or "byte[]"
     */
    public String getClassName()
    {
        return value.getClass().getSimpleName();
    }

    /**
     * @return the value as written in an attribute list
     */
    public abstract String getEscapedString();

    @Override
    public boolean equals(Object obj)
    {
        return obj != null && obj.getClass() == getClass() && value.equals(((AttributeValue<?>) obj).value);
    }

    @Override
    public int hashCode()
    {
        return value.hashCode();
    }

    @Override
    public String toString()
    {
        return String.valueOf(value);
    }
}
