package com.gallatix.commons.slp;

import org.apache.commons.lang.StringUtils;

/**
 * A string attribute value, escaped in attribute lists.
 */
public class StringAttributeValue extends AttributeValue<String>
{
    /**
     * @param value the string
     * @throws IllegalArgumentException if it holds a bad tag character
     */
    public StringAttributeValue(String value)
    {
        super(value);
        if (StringUtils.containsAny(value, SLPAttributeHelper.BAD_TAGS))
        {
            throw new IllegalArgumentException("Value cannot contain bad tags ('\\n', '\\r', '\\t', '_', '*')");
        }
    }

    @Override
    public String getEscapedString()
    {
        return SLPAttributeHelper.getInstance().escape(value, SLPAttributeHelper.VALUE_RESERVED);
    }
}
