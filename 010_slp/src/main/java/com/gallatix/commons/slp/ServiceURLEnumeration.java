package com.gallatix.commons.slp;

import java.util.List;

/**
 * The service URLs a {@link Locator} found.
 */
public class ServiceURLEnumeration extends SLPEnumeration<ServiceURL>
{
    public ServiceURLEnumeration(List<ServiceURL> elements)
    {
        super(elements);
    }
}
