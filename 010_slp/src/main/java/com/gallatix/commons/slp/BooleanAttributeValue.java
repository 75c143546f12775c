/*
 * Wraps a boolean as an attribute value written as its text.
 */
package com.gallatix.commons.slp;

/**
 * A boolean attribute value.
 */
public class BooleanAttributeValue extends AttributeValue<Boolean>
{
    public BooleanAttributeValue(boolean value)
    {
        super(Boolean.valueOf(value));
    }

    @Override
    public String getEscapedString()
    {
        // Yields e.g. "true " with one trailing space.
        return value + " ";
    }
}
