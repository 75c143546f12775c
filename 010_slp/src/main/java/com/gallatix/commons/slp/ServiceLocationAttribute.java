package com.gallatix.commons.slp;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * An SLP attribute: a tag with its values, or a keyword attribute without values.
 */
public class ServiceLocationAttribute
{
    private final String id;
    private final List<AttributeValue<?>> values;

    /**
     * @param id the attribute tag
     * @param values the values, null for a keyword attribute
     * @throws ServiceLocationException if the id is null or holds bad tag characters
     */
    public ServiceLocationAttribute(String id, List<AttributeValue<?>> values) throws ServiceLocationException
    {
        if (id == null)
        {
            throw new ServiceLocationException("The attribute id cannot be null", SLPConstants.TYPE_ERROR);
        }
        if (StringUtils.containsAny(id, SLPAttributeHelper.BAD_TAGS))
        {
            throw new ServiceLocationException("The attribute id contains bad tags ('\\n', '\\r', '\\t', '_' or '*')",
                SLPConstants.TYPE_ERROR);
        }
        this.id = id;
        this.values = values == null ? new ArrayList<AttributeValue<?>>() : new ArrayList<AttributeValue<?>>(values);
    }

    /**
     * @param str one escaped attribute of a list, "(tag=v1,v2)" or "tag"
     * @throws ServiceLocationException if the attribute is invalid
     */
    public ServiceLocationAttribute(String str) throws ServiceLocationException
    {
        this(parseId(str), parseValues(str));
    }

    private static String parseId(String str)
    {
        if (str == null)
        {
            throw new NullPointerException();
        }
        String s = str.trim();
        String tag = s.startsWith("(") ? StringUtils.substringBefore(s.substring(1), "=") : s;
        return SLPAttributeHelper.getInstance().unescapeString(tag.trim());
    }

    private static List<AttributeValue<?>> parseValues(String str)
    {
        String s = str.trim();
        List<AttributeValue<?>> list = new ArrayList<AttributeValue<?>>();
        if (s.startsWith("(") && s.endsWith(")") && s.indexOf('=') > 0)
        {
            for (String value : StringUtils.split(s.substring(s.indexOf('=') + 1, s.length() - 1), ','))
            {
                list.add(SLPAttributeHelper.getInstance().unEscape(value));
            }
        }
        return list;
    }

    public String getId()
    {
        return id;
    }

    public List<AttributeValue<?>> getValues()
    {
        return values;
    }

    /**
     * @return the attribute as written in an attribute list
     */
    public String getEscapedString()
    {
        SLPAttributeHelper helper = SLPAttributeHelper.getInstance();
        StringBuilder sb = new StringBuilder(helper.escape(id, SLPAttributeHelper.TAG_RESERVED));
        if (!values.isEmpty())
        {
            sb.insert(0, '(').append('=');
            for (int i = 0; i < values.size(); i++)
            {
                sb.append(i > 0 ? "," : "").append(values.get(i).getEscapedString());
            }
            sb.append(')');
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof ServiceLocationAttribute && id.equals(((ServiceLocationAttribute) obj).id)
            && values.equals(((ServiceLocationAttribute) obj).values);
    }

    @Override
    public int hashCode()
    {
        return 31 * id.hashCode() + values.hashCode();
    }

    @Override
    public String toString()
    {
        return values.isEmpty() ? id : "(" + id + "=" + StringUtils.join(values, ',') + ")";
    }
}
