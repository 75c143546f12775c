package com.gallatix.commons;

/**
 * IANA private enterprise object identifier.
 */
public final class IanaOid
{
    /**
     * The private enterprise OID.
     */
    public static final String ENTERPRISE_ID = "1.3.6.1.4.1.19500";

    /**
     * Constant holder only; it is never instantiated.
     */
    private IanaOid()
    {
    }
}
