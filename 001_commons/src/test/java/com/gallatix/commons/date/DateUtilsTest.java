/*
 * Checks DateUtils' ISO 8601 formatters and its period formatting against one fixed instant,
 * 1998-12-03 15:24:43.785 UTC. Most formatter tests first set the JVM default time zone, then
 * fetch a format from DateUtils and compare its output. The UTC variants must ignore the default
 * zone. The plain, Tz and display variants shift to the default zone, and the Tz forms append the
 * zone's short name. The period tests pass getPeriodString millisecond counts built from day,
 * hour, minute, second and millisecond parts.
 */
package com.gallatix.commons.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;

public class DateUtilsTest
{
    private Date date;


    @Before
    public void init() throws Exception
    {
        // The calendar is built in UTC with every field down to milliseconds set, so the instant
        // depends neither on the current time nor on the default zone.
        GregorianCalendar gregorianCalendar = new GregorianCalendar(DateUtils.UTC_TIMEZONE);
        gregorianCalendar.set(Calendar.YEAR, 1998);
        gregorianCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
        gregorianCalendar.set(Calendar.DAY_OF_MONTH, 3);
        gregorianCalendar.set(Calendar.HOUR_OF_DAY, 15);
        gregorianCalendar.set(Calendar.MINUTE, 24);
        gregorianCalendar.set(Calendar.SECOND, 43);
        gregorianCalendar.set(Calendar.MILLISECOND, 785);

        date = gregorianCalendar.getTime();
    }


    @Test
    public void checkUTCMillis() throws Exception
    {
        // The default zone is set before the format is fetched. In December, Paris is on CET, one
        // hour ahead of UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris")); // +1

        String millisUTC = DateUtils.getISO8601MillisecondsUTCDateFormat().format(date);

        // The UTC format keeps 15:24:43 despite the Paris default and ends with a literal UTC.
        assertEquals("19981203T152443" + DateUtils.DECIMAL_SYMBOL + "785 UTC", millisUTC);
    }


    @Test
    public void checkMillisDate() throws Exception
    {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris")); // +1

        String dateStr = DateUtils.getISO8601MillisecondsDateFormat().format(date);

        // The plain format follows the default zone: 15 h UTC plus one hour gives 16.
        assertEquals("19981203T162443" + DateUtils.DECIMAL_SYMBOL + "785", dateStr);
    }


    @Test
    public void checkMillisDateTz() throws Exception
    {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris")); // +1

        String dateStr = DateUtils.getISO8601MillisecondsDateFormatTz().format(date);

        // The Tz variant adds the zone's short name, which is CET for Paris in winter.
        assertEquals("19981203T162443" + DateUtils.DECIMAL_SYMBOL + "785 CET", dateStr);
    }


    @Test
    public void checkUTCSecs() throws Exception
    {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Denver")); // -7

        String secondsUTC = DateUtils.getISO8601SecondsUTCDateFormat().format(date);

        // Denver's seven-hour offset is ignored, showing that the UTC format does not read the
        // default zone.
        assertEquals("19981203T152443 UTC", secondsUTC);
    }


    @Test
    public void checkSecondsDate() throws Exception
    {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid")); // +1

        String dateStr = DateUtils.getISO8601SecondsDateFormat().format(date);

        assertEquals("19981203T162443", dateStr);
    }


    @Test
    public void checkSecondsDateTz() throws Exception
    {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Denver")); // -7

        String dateStr = DateUtils.getISO8601SecondsDateFormatTz().format(date);

        // 15 h UTC minus seven hours gives 08 local time, and Denver's standard-time short name is
        // MST.
        assertEquals("19981203T082443 MST", dateStr);
    }


    @Test
    public void checkUTCDateDisplay()
    {
        // No zone is set here, so whatever an earlier test left applies. Any default from UTC-12
        // to UTC+8, including Paris and Denver, still falls on 3 December.
        String dateStr = DateUtils.getISO8601DateFormatForDisplay().format(date);

        assertEquals("1998-12-03", dateStr);
    }


    @Test
    public void checkMillisDateDisplay()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris")); // +1

        String dateStr = DateUtils.getISO8601MillisecondsDateFormatForDisplay().format(date);

        // Display forms separate date and time with a space and use dashes and colons, unlike the
        // compact T form.
        assertEquals("1998-12-03 16:24:43" + DateUtils.DECIMAL_SYMBOL + "785", dateStr);
    }


    @Test
    public void checkSecondsDateDisplay()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Denver")); // -7

        String dateStr = DateUtils.getISO8601SecondsDateFormatForDisplay().format(date);

        assertEquals("1998-12-03 08:24:43", dateStr);
    }


    @Test
    public void checkMillisDateDisplayTz()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Denver")); // -7

        String dateStr = DateUtils.getISO8601MillisecondsDateFormatForDisplayTz().format(date);

        assertEquals("1998-12-03 08:24:43" + DateUtils.DECIMAL_SYMBOL + "785 MST", dateStr);
    }


    @Test
    public void checkSecondsDateDisplayTz()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris")); // +1

        String dateStr = DateUtils.getISO8601SecondsDateFormatForDisplayTz().format(date);

        assertEquals("1998-12-03 16:24:43 CET", dateStr);
    }


    @Test
    public void checkPeriodLong()
    {
        // 3 days, 2 hours, 42 minutes, 31 seconds and 768 ms add up to 268,951,768 ms. That total
        // still fits in int arithmetic before it is widened to long.
        long millis = (86400000 * 3) + (3600000 * 2) + (60000 * 42) + (1000 * 31) + 768;

        String period = DateUtils.getPeriodString(millis);

        assertEquals("3d 2h 42min 31" + DateUtils.DECIMAL_SYMBOL + "768s", period);
    }


    @Test
    public void checkPeriodLongnegative()
    {
        long millis = -((86400000 * 3) + (3600000 * 2) + (60000 * 42) + (1000 * 31) + 768);

        String period = DateUtils.getPeriodString(millis);

        // A negative period gets a single leading minus, and its parts print as they do for the
        // positive value.
        assertEquals("-3d 2h 42min 31" + DateUtils.DECIMAL_SYMBOL + "768s", period);
    }


    @Test
    public void checkPeriodMillisUnderHundred()
    {
        long millis = (86400000 * 3) + (3600000 * 2) + (60000 * 42) + (1000 * 31) + 68;

        String period = DateUtils.getPeriodString(millis);

        // Milliseconds are padded to three digits, so 68 becomes 068.
        assertEquals("3d 2h 42min 31" + DateUtils.DECIMAL_SYMBOL + "068s", period);
    }


    @Test
    public void checkPeriodMillisUnderTen()
    {
        long millis = (86400000 * 3) + (3600000 * 2) + (60000 * 42) + (1000 * 31) + 3;

        String period = DateUtils.getPeriodString(millis);

        // Padding also applies to a single digit, so 3 becomes 003.
        assertEquals("3d 2h 42min 31" + DateUtils.DECIMAL_SYMBOL + "003s", period);
    }


    @Test
    public void checkPeriodNoDays()
    {
        long millis = (3600000 * 4) + (60000 * 42) + (1000 * 31) + 768;

        String period = DateUtils.getPeriodString(millis);

        // A zero day count is left out rather than printed as 0d.
        assertEquals("4h 42min 31" + DateUtils.DECIMAL_SYMBOL + "768s", period);
    }


    @Test
    public void checkPeriodOnlyMins()
    {
        long millis = 60000 * 22;

        String period = DateUtils.getPeriodString(millis);

        // Leading zero units are dropped, but seconds always appear, here as 0 with 000
        // milliseconds.
        assertEquals("22min 0" + DateUtils.DECIMAL_SYMBOL + "000s", period);
    }


    @Test
    public void checkPeriodOnlySecs()
    {
        long millis = (1000 * 13) + 238;

        String period = DateUtils.getPeriodString(millis);

        assertEquals("13" + DateUtils.DECIMAL_SYMBOL + "238s", period);
    }


    @Test
    public void coverCtor() throws Exception
    {
        // Exactly one declared constructor is expected, and its reflective accessible flag starts
        // false. The test forces it open and calls it so that the constructor body also runs.
        Constructor<?>[] ctors = DateUtils.class.getDeclaredConstructors();

        assertEquals(1, ctors.length);
        assertFalse(ctors[0].isAccessible());

        Constructor<?> ctor = ctors[0];

        ctor.setAccessible(true);
        ctor.newInstance(new Object[] {});
    }
}
