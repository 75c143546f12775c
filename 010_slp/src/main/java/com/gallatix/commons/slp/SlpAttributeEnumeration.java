package com.gallatix.commons.slp;

import java.util.List;

/**
 * The attributes a {@link Locator} found.
 */
public class SlpAttributeEnumeration extends SLPEnumeration<ServiceLocationAttribute>
{
    public SlpAttributeEnumeration(List<ServiceLocationAttribute> elements)
    {
        super(elements);
    }
}
