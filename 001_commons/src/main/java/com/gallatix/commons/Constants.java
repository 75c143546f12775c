package com.gallatix.commons;

import com.gallatix.commons.i18n.I18nText;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * Holds shared constants. The host identity fields are resolved once, when the class loads, and a
 * failed lookup makes the whole class unusable.
 */
public final class Constants
{
    /**
     * Array of hex characters
     */
    public static final char[] HEX_CHARS =
        { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Encryption prefix used in properties
     */
    public static final String ENC_PREFIX = "enc:";

    /**
     * Class path prefix used to load resources
     */
    public static final String CP_PREFIX = "classpath:";

    /**
     * UTF-8 character set
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Durations are in milliseconds: 60 * 1000 = 60000.
     */
    public static final long ONE_MIN = 60 * 1000;

    public static final long ONE_HOUR = 60 * ONE_MIN;

    public static final long ONE_DAY = 24 * ONE_HOUR;

    /**
     * Counts 365 days with no leap days: 31,536,000,000 ms. This is a long product because ONE_DAY
     * is long.
     */
    public static final long ONE_YEAR = 365 * ONE_DAY;

    public static final long NANOS_PER_MILLI = 1000000;

    /**
     * Binary multiples. ONE_TERA_BYTE is 2^40 = 1,099,511,627,776, which only fits because the
     * chain starts from a long.
     */
    public static final long ONE_KILO_BYTE = 1024;

    public static final long ONE_MEGA_BYTE = 1024 * ONE_KILO_BYTE;

    public static final long ONE_GIGA_BYTE = 1024 * ONE_MEGA_BYTE;

    public static final long ONE_TERA_BYTE = 1024 * ONE_GIGA_BYTE;

    /** Name of the basename to load the resource bundle. */
    public static final String BASENAME = "com.gallatix.commons.Messages";

    /** error message for a missing property. */
    public static final String ERROR_MISSING_PROPERTY_PREFIX = I18nText.markKey("Missing property: {0}");

    /** Error message for a property not being in bounds. */
    public static final String ERROR_NOT_IN_BOUNDS = I18nText.markKey("Property named {0} with value {1} is not {2}");

    /** Error getting a property value / cannot convert value to needed type. */
    public static final String ERROR_PARSING = I18nText
        .markKey("Property named {0} with value {1} could not be parsed");

    /** Error parsing a property with another exception information. */
    public static final String ERROR_PARSING_WITH_EXCEPTION = I18nText
        .markKey("Property named {0} with value {1} could not be parsed: {2}");

    /** Error message when a password cannot be deciphered. */
    public static final String ERROR_PASSWORD_CAN_NOT_BE_DECRYPTED = I18nText
        .markKey("The provided password - {0} - could not be deciphered");

    /** Warning a plain text password being used. */
    public static final String WARNING_PLAIN_TEXT_PASSWORD = I18nText
        .markKey("For security reasons you should use encrypted passwords, change {0}=****** in the properties file");

    /** Error loading a key store. */
    public static final String FAIL_LOAD_STORE = I18nText.markKey("Failed to load key store {0}");

    /** Buffer cannot hold more than n elements. */
    public static final String BUFFER_OVERFLOW = I18nText.markKey("The buffer cannot hold more than {0} elements.");

    /** Buffer is empty. */
    public static final String BUFFER_UNDERFLOW = I18nText.markKey("The buffer is empty.");

    /** Buffer size invalid. */
    public static final String INVALID_BUFFER_SIZE = I18nText.markKey("Buffer size must be greater than 0");

    /** Attempted to buffer null element. */
    public static final String NULL_OBJ_TO_BUFFER = I18nText.markKey("Attempted to add null object to buffer");

    /** Title for statistics report. */
    public static final String PQ_STATS_TITLE = I18nText.markKey("PersistingQueue statistics:");

    /** Number of elements received. */
    public static final String PQ_STATS_RECEIVED = I18nText.markKey("Elements received   : ");

    /** Number of elements dropped. */
    public static final String PQ_STATS_DROPPED = I18nText.markKey("Elements dropped    : ");

    /** Number of elements added to queue. */
    public static final String PQ_STATS_ENQUEUED = I18nText.markKey("Elements to queue   : ");

    /** Number of elements read from the queue. */
    public static final String PQ_STATS_DEQUEUED = I18nText.markKey("Elements from queue : ");

    /** Persistent queue has been shutdown. */
    public static final String QUEUE_SHUTDOWN = I18nText.markKey("Queue is shutdown");

    /** Failed to write to persistent queue. */
    public static final String QUEUE_DROP_ELEMENT = I18nText
        .markKey("Failed to write to persistent queue. Dropping element.");

    /** Warning if the PersistentQueue Out Of Memory handler is called. */
    public static final String PQ_OOME_WARNING = I18nText
        .markKey("FATAL: There is insufficient heap space available for the persistent queue, please increase the available heap and restart the application.");

    /** Error deleting element from persistent queue. */
    public static final String PQ_DELETE_ERROR = I18nText.markKey("Error deleting elements from queue");

    /** Persistent queue read error. */
    public static final String PQ_READ_ERROR = I18nText
        .markKey("Error reading from persistent queue, elements may be lost.");

    /** Fatal Persistent queue corrupted data. */
    public static final String PQ_CORRUPTED = I18nText
        .markKey("FATAL: Corrupted data in the persistent queue, unknown number of elements have been lost.");

    /** Failed to get timebased uuid. */
    public static final String UUID_ERROR = I18nText.markKey("Error getting clock information for UUID");

    /** Property {0}={1} is not a valid address. */
    public static final String ERROR_INVALID_ADDRESS = I18nText
        .markKey("Property {0}={1} is not a valid IPv4 address");

    /** Property {0}={1} cannot be resolved. */
    public static final String ERROR_RESOLV_ADDRESS = I18nText
        .markKey("Property {0}={1} cannot be resolved to an internet address");

    /** Generic error message when providing user credentials. */
    public static final String ERROR_INVALID_CREDS = I18nText
        .markKey("Authentication refused: Invalid credentials received see log.");

    /** Error message when the user id was not found. */
    public static final String ERROR_CREDS_UNKNOWN_USER = I18nText
        .markKey("Authentication refused: Unknown user id {0}.");

    /** Error message when the password does not match the user id. */
    public static final String ERROR_CREDS_INVALID_PWD = I18nText
        .markKey("Authentication refused: Invalid password for user {0}.");

    /** Error message when the user has no rights to access the server. */
    public static final String ERROR_USER_NO_ACCESS = I18nText
        .markKey("Access denied: User {0} has no access rights.");

    /** Error message when the requested operation is not allowed with the given role of the user. */
    public static final String ERROR_ACCESS_DENIED = I18nText
        .markKey("Access denied: Invalid access level for requested MBeanServer operation.");

    /**
     * this object is used to get host IP-Adress information
     */
    public final static InetAddress localHost;
    /**
     * the raw internet address of this host in network byte order
     */
    public final static byte[] localHostAddr;
    /**
     * text representation of the host's ip address
     */
    public final static String localHostIp;
    /**
     * hostname
     */
    public static String localHostName;
    /**
     * full hostname
     */
    public final static String localHostFullName;
    /**
     * domain name
     */
    public static String localDomainName;
    /**
     * Every final field must be assigned on every normal path. The catch block throws, so no path
     * leaves one unassigned.
     */
    static
    {
        try
        {
            localHost = InetAddress.getLocalHost();
            localHostAddr = localHost.getAddress();
            localHostIp = localHost.getHostAddress();
            String hostName = localHost.getHostName();
            // When the name cannot be resolved, getHostName returns the textual IP. That is kept
            // whole, because cutting at the first dot would leave only the first octet.
            if (!localHostIp.equals(hostName))
            {
                int pos = hostName.indexOf('.');
                // Only the first label is kept: "a.b.c" becomes "a". A name with no dot, or a
                // leading dot, stays as it is.
                if (pos > 0)
                {
                    localHostName = hostName.substring(0, pos);
                }
                else
                {
                    localHostName = hostName;
                }
            }
            else
            {
                localHostName = hostName;
            }

            // The canonical name is the fully qualified one. It falls back to the IP text when the
            // lookup gives nothing better.
            localHostFullName = localHost.getCanonicalHostName();
            if (!localHostIp.equals(localHostFullName))
            {
                int pos = localHostFullName.indexOf('.');
                // Everything after the first dot is the domain: "a.b.c" gives "b.c".
                localDomainName = pos >= 0 ? localHostFullName.substring(pos + 1) : "";
            }
            else
            {
                // Uses an empty string rather than null, so callers can concatenate without
                // checks.
                localDomainName = "";
            }
        }
        catch (UnknownHostException e)
        {

            e.printStackTrace();
            // An Error thrown here propagates directly out of class initialisation. Any later use
            // of Constants then fails with NoClassDefFoundError.
            throw new Error("YOU DO NOT HAVE A NETWORK CARD??");
        }
    }

    /**
     * Init slf4j.
     */
    public static void initSlf4J()
    {
        // Removes all existing java.util.logging handlers, including the default console one.
        // Otherwise records would be printed there and also forwarded to SLF4J.
        LogManager.getLogManager().reset();
        SLF4JBridgeHandler.install();

        java.util.logging.Logger globalJul = Logger.getGlobal();
        // Records below INFO on the global logger are dropped before they reach the bridge.
        globalJul.setLevel(Level.INFO);
    }

    /**
     * Avoid Instantiation
     */
    private Constants()
    {
    }
}
