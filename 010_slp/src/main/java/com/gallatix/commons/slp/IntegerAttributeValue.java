/*
 * Wraps an int as an attribute value written in decimal.
 */
package com.gallatix.commons.slp;

/**
 * An integer attribute value.
 */
public class IntegerAttributeValue extends AttributeValue<Integer>
{
    public IntegerAttributeValue(int value)
    {
        super(Integer.valueOf(value));
    }

    @Override
    public String getEscapedString()
    {
        // Yields e.g. "42 " with one trailing space.
        return value + " ";
    }
}
