package com.gallatix.commons.slp;

import java.util.ArrayList;
import java.util.List;

/**
 * Escapes, unescapes and parses SLP attribute lists (RFC 2608 section 5).
 */
public final class SLPAttributeHelper
{
    /** Characters no tag or string value may hold */
    static final String BAD_TAGS = "\n\r\t_*";

    /** Characters escaped in values */
    static final String VALUE_RESERVED = "(),\\!<=>~";

    /** Characters escaped in tags */
    static final String TAG_RESERVED = VALUE_RESERVED + "-";

    private static final String OPAQUE_PREFIX = "\\ff";

    private static final SLPAttributeHelper INSTANCE = new SLPAttributeHelper();

    private SLPAttributeHelper()
    {
        super();
    }

    public static SLPAttributeHelper getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param str the text
     * @param reserved the characters to escape
     * @return the text with each reserved or control character as a backslash and two hex digits
     */
    public String escape(String str, String reserved)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray())
        {
            if (reserved.indexOf(c) >= 0 || c < 0x20)
            {
                sb.append('\\').append(String.format("%02x", (int) c));
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @param str escaped text
     * @return the text with each escape replaced by its character
     */
    public String unescapeString(String str)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            if (c == '\\' && i + 2 < str.length())
            {
                sb.append((char) Integer.parseInt(str.substring(i + 1, i + 3), 16));
                i += 2;
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reads one value of an attribute list, telling its type from the text: opaque after "\ff",
     * then boolean, integer, else string.
     *
     * @param str the escaped value
     * @return the value
     */
    public AttributeValue<?> unEscape(String str)
    {
        if (str.startsWith(OPAQUE_PREFIX))
        {
            String hex = str.substring(OPAQUE_PREFIX.length()).replace("\\", "");
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++)
            {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new OpaqueAttributeValue(data);
        }
        String trimmed = str.trim();
        if ("true".equalsIgnoreCase(trimmed) || "false".equalsIgnoreCase(trimmed))
        {
            return new BooleanAttributeValue(Boolean.parseBoolean(trimmed));
        }
        try
        {
            return new IntegerAttributeValue(Integer.parseInt(trimmed));
        }
        catch (NumberFormatException e)
        {
            return new StringAttributeValue(unescapeString(str));
        }
    }

    /**
     * @param list an attribute list, e.g. "keyword,(tag=v1,v2)"
     * @return its attributes
     * @throws ServiceLocationException if an attribute is invalid
     */
    public List<ServiceLocationAttribute> readFromList(String list) throws ServiceLocationException
    {
        List<ServiceLocationAttribute> attrs = new ArrayList<ServiceLocationAttribute>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= list.length(); i++)
        {
            char c = i < list.length() ? list.charAt(i) : ',';
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0)
            {
                if (i > start)
                {
                    attrs.add(new ServiceLocationAttribute(list.substring(start, i)));
                }
                start = i + 1;
            }
        }
        return attrs;
    }

    /**
     * @param attrs the attributes
     * @return them as an escaped attribute list
     */
    public String getAttributesString(List<ServiceLocationAttribute> attrs)
    {
        StringBuilder sb = new StringBuilder();
        for (ServiceLocationAttribute attr : attrs)
        {
            if (sb.length() > 0)
            {
                sb.append(',');
            }
            sb.append(attr.getEscapedString());
        }
        return sb.toString();
    }
}
