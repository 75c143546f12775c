/*
 * Holds the property names that SLPConfig reads, with the defaults and lower limits for those
 * properties; the class only carries constants and cannot be instantiated.
 */
package com.gallatix.commons.slp.configuration;

/**
 * Property names (RFC 2614 style) and defaults of {@link SLPConfig}. A prefix given to SLPConfig
 * goes in front of each name.
 */
public final class SLPConfigConstants
{
    /**
     * Every name follows the RFC 2614 "net.slp." form, so a prefix given to SLPConfig yields names
     * like "<prefix>net.slp.port".
     */
    public static final String ENABLED = "net.slp.enabled";
    public static final String PORT = "net.slp.port";
    public static final String SCOPES = "net.slp.useScopes";
    public static final String LOCALE = "net.slp.locale";
    public static final String MTU = "net.slp.MTU";
    public static final String DA_ADDRESSES = "net.slp.DAAddresses";
    public static final String MCAST_MAX_WAIT = "net.slp.multicastMaximumWait";
    public static final String MCAST_TIMEOUTS = "net.slp.multicastTimeouts";
    public static final String MCAST_TTL = "net.slp.multicastTTL";
    public static final String DATAGRAM_TIMEOUTS = "net.slp.datagramTimeouts";
    public static final String SECURITY_ENABLED = "net.slp.securityEnabled";
    public static final String SPI = "net.slp.spi";
    public static final String PRIVATE_KEY = "net.slp.privateKey.";
    public static final String PRIVATE_KEY_PASSWD = "net.slp.privateKey.passwd";
    public static final String PUBLIC_KEY = "net.slp.publicKey.";

    /**
     * 427 is the well-known SLP port from RFC 2608.
     */
    public static final int PORT_DEFAULT = 427;
    public static final String SCOPES_DEFAULT = "DEFAULT";
    public static final String LOCALE_DEFAULT = "en";
    public static final int MTU_DEFAULT = 1400;
    public static final int MTU_MIN = 68;
    public static final String DA_ADDRESSES_DEFAULT = "127.0.0.1";
    /**
     * RFC 2614 gives wait and timeout properties in milliseconds, so this is 15 seconds.
     */
    public static final int MCAST_MAX_WAIT_DEFAULT = 15000;
    /**
     * 255 is the largest value an IP TTL can hold.
     */
    public static final int MCAST_TTL_DEFAULT = 255;
    /**
     * Five comma-separated retry timeouts of 3000 ms each.
     */
    public static final String TIMEOUTS_DEFAULT = "3000,3000,3000,3000,3000";
    public static final int TIMEOUT_MIN = 500;
    public static final String SPI_DEFAULT = "ADDC_Security";

    /**
     * Private, so the constants are reached only statically.
     */
    private SLPConfigConstants()
    {
        super();
    }
}
