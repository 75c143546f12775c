package com.gallatix.commons.slp;

import java.util.List;

/**
 * The service types a {@link Locator} found.
 */
public class ServiceTypeEnumeration extends SLPEnumeration<ServiceType>
{
    public ServiceTypeEnumeration(List<ServiceType> elements)
    {
        super(elements);
    }
}
