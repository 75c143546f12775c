package com.gallatix.commons.slp;

/**
 * SLPv2 protocol values (RFC 2608) and the error codes of RFC 2614.
 */
public final class SLPConstants
{
    /** The SLP version spoken */
    public static final int SLP_VERSION = 2;

    /** Function id of a service request */
    public static final int SRV_RQST = 1;
    /** Function id of a service reply */
    public static final int SRV_RPLY = 2;
    /** Function id of a service registration */
    public static final int SRV_REG = 3;
    /** Function id of a service deregistration */
    public static final int SRV_DEREG = 4;
    /** Function id of a service acknowledgement */
    public static final int SRV_ACK = 5;
    /** Function id of an attribute request */
    public static final int ATTR_RQST = 6;
    /** Function id of an attribute reply */
    public static final int ATTR_RPLY = 7;
    /** Function id of a service type request */
    public static final int SRV_TYPE_RQST = 9;
    /** Function id of a service type reply */
    public static final int SRV_TYPE_RPLY = 10;

    /** The SLP multicast group (RFC 2608 section 6.1) */
    public static final String SLP_MCAST_ADDRESS = "239.255.255.253";

    /** Block structure descriptor of a DSA signature with SHA-1 */
    public static final int BSD_DSA = 2;

    /** Naming authority length meaning all naming authorities */
    public static final int NA_ALL = 0xFFFF;

    /** The header size without the language tag */
    public static final int HEADER_SIZE = 14;

    public static final short OK = 0;
    public static final short LANGUAGE_NOT_SUPPORTED = 1;
    public static final short PARSE_ERROR = 2;
    public static final short INVALID_REGISTRATION = 3;
    public static final short SCOPE_NOT_SUPPORTED = 4;
    public static final short AUTHENTICATION_UNKNOWN = 5;
    public static final short AUTHENTICATION_ABSENT = 6;
    public static final short AUTHENTICATION_FAILED = 7;
    public static final short VER_NOT_SUPPORTED = 9;
    public static final short INTERNAL_ERROR = 10;
    public static final short DA_BUSY_NOW = 11;
    public static final short OPTION_NOT_UNDERSTOOD = 12;
    public static final short INVALID_UPDATE = 13;
    public static final short MSG_NOT_SUPPORTED = 14;
    public static final short REFRESH_REJECTED = 15;
    public static final short NOT_IMPLEMENTED = 16;
    public static final short NETWORK_INIT_FAILED = 17;
    public static final short NETWORK_TIMED_OUT = 18;
    public static final short NETWORK_ERROR = 19;
    public static final short INTERNAL_SYSTEM_ERROR = 20;
    public static final short TYPE_ERROR = 21;
    public static final short BUFFER_OVERFLOW = 22;

    private SLPConstants()
    {
        super();
    }
}
