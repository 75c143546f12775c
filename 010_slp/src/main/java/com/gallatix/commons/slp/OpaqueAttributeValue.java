/*
 * Wraps a byte array as an attribute value, comparing and hashing by content rather than by array
 * identity.
 */
package com.gallatix.commons.slp;

import com.gallatix.commons.string.ByteArrayFormatter;

import java.util.Arrays;

/**
 * An opaque attribute value, written as "\ff" followed by each byte escaped.
 */
public class OpaqueAttributeValue extends AttributeValue<byte[]>
{
    public OpaqueAttributeValue(byte[] value)
    {
        super(value);
    }

    @Override
    public String getEscapedString()
    {
        // Writes "\ff\" and then the bytes as formatted by ByteArrayFormatter with a backslash
        // separator.
        return "\\ff\\" + ByteArrayFormatter.displayByteArray(value, '\\');
    }

    @Override
    public boolean equals(Object obj)
    {
        // The inherited equals would call equals on the array, which compares identity, so
        // Arrays.equals is needed.
        return obj instanceof OpaqueAttributeValue && Arrays.equals(value, ((OpaqueAttributeValue) obj).value);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString()
    {
        return ByteArrayFormatter.displayByteArray(value);
    }
}
