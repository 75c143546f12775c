package com.gallatix.commons.date;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats in the ISO 8601 style and a readable form of periods.
 * <p>
 * Each factory method returns a new {@link DateFormat}, because a DateFormat is not thread-safe.
 * The formats use {@link Locale#ENGLISH} and the default time zone at the time of the call, unless
 * the method name says UTC.
 */
public final class DateUtils
{
    /** The UTC time zone */
    public static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

    /** The symbol between seconds and milliseconds */
    public static final char DECIMAL_SYMBOL = '.';

    /** Display format with milliseconds and the time zone */
    public static final String ISO_8601_MS_DISPLAY_TZ = "yyyy-MM-dd HH:mm:ss" + DECIMAL_SYMBOL + "SSS z";

    /** Compact format with seconds */
    private static final String ISO_8601_SECONDS = "yyyyMMdd'T'HHmmss";

    /** Compact format with milliseconds */
    private static final String ISO_8601_MS = ISO_8601_SECONDS + DECIMAL_SYMBOL + "SSS";

    /** Display format of the date alone */
    private static final String ISO_8601_DATE_DISPLAY = "yyyy-MM-dd";

    /** Display format with seconds */
    private static final String ISO_8601_SECONDS_DISPLAY = ISO_8601_DATE_DISPLAY + " HH:mm:ss";

    /** Display format with milliseconds */
    private static final String ISO_8601_MS_DISPLAY = ISO_8601_SECONDS_DISPLAY + DECIMAL_SYMBOL + "SSS";

    /** Suffix naming UTC */
    private static final String UTC_SUFFIX = " 'UTC'";

    /** Suffix giving the time zone */
    private static final String TZ_SUFFIX = " z";

    private static final long MILLIS_PER_SECOND = 1000L;
    private static final long MILLIS_PER_MINUTE = 60L * MILLIS_PER_SECOND;
    private static final long MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE;
    private static final long MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR;


    private DateUtils()
    {
    }


    /**
     * @return a format such as 19981203T152443 UTC, in UTC
     */
    public static DateFormat getISO8601SecondsUTCDateFormat()
    {
        return createUTCFormat(ISO_8601_SECONDS + UTC_SUFFIX);
    }


    /**
     * @return a format such as 19981203T152443.785 UTC, in UTC
     */
    public static DateFormat getISO8601MillisecondsUTCDateFormat()
    {
        return createUTCFormat(ISO_8601_MS + UTC_SUFFIX);
    }


    /**
     * @return a format such as 19981203T162443, in the default time zone
     */
    public static DateFormat getISO8601SecondsDateFormat()
    {
        return createFormat(ISO_8601_SECONDS);
    }


    /**
     * @return a format such as 19981203T162443 CET, in the default time zone
     */
    public static DateFormat getISO8601SecondsDateFormatTz()
    {
        return createFormat(ISO_8601_SECONDS + TZ_SUFFIX);
    }


    /**
     * @return a format such as 19981203T162443.785, in the default time zone
     */
    public static DateFormat getISO8601MillisecondsDateFormat()
    {
        return createFormat(ISO_8601_MS);
    }


    /**
     * @return a format such as 19981203T162443.785 CET, in the default time zone
     */
    public static DateFormat getISO8601MillisecondsDateFormatTz()
    {
        return createFormat(ISO_8601_MS + TZ_SUFFIX);
    }


    /**
     * @return a format such as 1998-12-03, in the default time zone
     */
    public static DateFormat getISO8601DateFormatForDisplay()
    {
        return createFormat(ISO_8601_DATE_DISPLAY);
    }


    /**
     * @return a format such as 1998-12-03 16:24:43, in the default time zone
     */
    public static DateFormat getISO8601SecondsDateFormatForDisplay()
    {
        return createFormat(ISO_8601_SECONDS_DISPLAY);
    }


    /**
     * @return a format such as 1998-12-03 16:24:43 CET, in the default time zone
     */
    public static DateFormat getISO8601SecondsDateFormatForDisplayTz()
    {
        return createFormat(ISO_8601_SECONDS_DISPLAY + TZ_SUFFIX);
    }


    /**
     * @return a format such as 1998-12-03 16:24:43.785, in the default time zone
     */
    public static DateFormat getISO8601MillisecondsDateFormatForDisplay()
    {
        return createFormat(ISO_8601_MS_DISPLAY);
    }


    /**
     * @return a format such as 1998-12-03 16:24:43.785 CET, in the default time zone
     */
    public static DateFormat getISO8601MillisecondsDateFormatForDisplayTz()
    {
        return createFormat(ISO_8601_MS_DISPLAY_TZ);
    }


    /**
     * Gives a period in a readable form such as "3d 2h 42min 31.768s". Leading units that are zero
     * are left out; seconds and milliseconds are always given. A negative period starts with a
     * minus.
     * 
     * @param millis the period in milliseconds
     * @return the readable period
     */
    public static String getPeriodString(long millis)
    {
        StringBuilder sb = new StringBuilder();

        long rest = millis;

        if (rest < 0)
        {
            sb.append('-');
            rest = -rest;
        }

        long days = rest / MILLIS_PER_DAY;
        rest %= MILLIS_PER_DAY;
        long hours = rest / MILLIS_PER_HOUR;
        rest %= MILLIS_PER_HOUR;
        long minutes = rest / MILLIS_PER_MINUTE;
        rest %= MILLIS_PER_MINUTE;
        long seconds = rest / MILLIS_PER_SECOND;
        long ms = rest % MILLIS_PER_SECOND;

        if (days > 0)
        {
            sb.append(days).append("d ");
        }

        if (days > 0 || hours > 0)
        {
            sb.append(hours).append("h ");
        }

        if (days > 0 || hours > 0 || minutes > 0)
        {
            sb.append(minutes).append("min ");
        }

        sb.append(seconds).append(DECIMAL_SYMBOL);

        if (ms < 100)
        {
            sb.append('0');
        }

        if (ms < 10)
        {
            sb.append('0');
        }

        return sb.append(ms).append('s').toString();
    }


    private static DateFormat createFormat(String pattern)
    {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }


    private static DateFormat createUTCFormat(String pattern)
    {
        DateFormat format = createFormat(pattern);

        format.setTimeZone(UTC_TIMEZONE);

        return format;
    }
}
