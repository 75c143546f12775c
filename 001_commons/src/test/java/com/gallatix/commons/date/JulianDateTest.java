/*
 * Exercises JulianDate with JUnit 4, pinning down its calendar rules through the public API. Day
 * number 0 is -4713-01-01, and there is no year 0, so -1-12-31 is followed by 1-01-01. Leap years
 * follow the every-fourth-year rule up to 1752 (1700 is leap) and the century rule after it (1900
 * is not), and September 1752 jumps from the 2nd to the 14th. before() captures the system date
 * into three fields that only checkJulianToday reads. The other tests build their own dates
 * through the int, year/day-of-year, string, Date and copy constructors and check arithmetic,
 * validation messages, formatting and locale-dependent names.
 */
package com.gallatix.commons.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

import com.gallatix.commons.date.JulianDate.StringFormat;

public class JulianDateTest {
    /**
     * Today's date from GregorianCalendar, refreshed before every test and compared with
     * JulianDate.today().
     */
    private int year;
    private int month;
    private int day;

    @Before
    public void before() throws Exception {
        GregorianCalendar dt = new GregorianCalendar();
        year = dt.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), so one is added to match JulianDate's
        // 1-based months.
        month = dt.get(Calendar.MONTH) + 1;
        day = dt.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void checkJulianToday() throws Exception {
        JulianDate date = JulianDate.today();
        assertNotNull("Today failed", date);
        assertEquals("Year is wrong", year, date.getYear());
        assertEquals("Month is wrong", month, date.getMonthOfYear());
        assertEquals("Year is wrong", day, date.getDayOfMonth());
    }

    @Test
    public void checkFromDate() throws Exception {
        Date date = new Date();
        // The no-argument toString is expected to give year-month-day with '-' separators, the
        // same text SimpleDateFormat yyyy-MM-dd produces for this instant in the default time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        JulianDate jdate = new JulianDate(date);

        assertEquals(format.format(date), jdate.toString());
    }

    @Test
    public void checkJulianStrCtor() throws Exception {
        // Each string constructor names the field order and the separator: ISO is year-month-day,
        // US is month/day/year and EU is day.month.year.
        JulianDate date = new JulianDate("2000-10-30", StringFormat.ISO_FMT, '-');
        assertNotNull(date);
        assertEquals(2000, date.getYear());
        assertEquals(10, date.getMonthOfYear());
        assertEquals(30, date.getDayOfMonth());

        // A leading minus gives a BC year, even though '-' is also the separator here.
        date = new JulianDate("-2752-09-03", StringFormat.ISO_FMT, '-');
        assertNotNull(date);
        assertEquals(-2752, date.getYear());
        assertEquals(9, date.getMonthOfYear());
        assertEquals(3, date.getDayOfMonth());

        date = new JulianDate("10/30/2000", StringFormat.US_FMT, '/');
        assertNotNull(date);
        assertEquals(2000, date.getYear());
        assertEquals(10, date.getMonthOfYear());
        assertEquals(30, date.getDayOfMonth());

        date = new JulianDate("30.10.2000", StringFormat.EU_FMT, '.');
        assertNotNull(date);
        assertEquals(2000, date.getYear());
        assertEquals(10, date.getMonthOfYear());
        assertEquals(30, date.getDayOfMonth());

        // Years shorter than four digits are accepted, both positive and negative.
        date = new JulianDate("2-09-03", StringFormat.ISO_FMT, '-');
        assertNotNull(date);
        assertEquals(2, date.getYear());
        assertEquals(9, date.getMonthOfYear());
        assertEquals(3, date.getDayOfMonth());

        date = new JulianDate("762-09-03", StringFormat.ISO_FMT, '-');
        assertNotNull(date);
        assertEquals(762, date.getYear());
        assertEquals(9, date.getMonthOfYear());
        assertEquals(3, date.getDayOfMonth());

        date = new JulianDate("-762-09-03", StringFormat.ISO_FMT, '-');
        assertNotNull(date);
        assertEquals(-762, date.getYear());
        assertEquals(9, date.getMonthOfYear());
        assertEquals(3, date.getDayOfMonth());

        try {
            // A separator that does not occur in the text makes the whole input invalid, and the
            // message echoes the input.
            date = new JulianDate("2000.10.30", StringFormat.EU_FMT, '-');
            fail("Format acceptance failed");
        } catch (IllegalArgumentException e) {
            assertEquals("2000.10.30 is an invalid date string.", e.getMessage());
        }

        try {
            // The string is well formed, but -5752 lies before -4713, the earliest year the type
            // can hold.
            date = new JulianDate("-5752-09-03", StringFormat.ISO_FMT, '-');
            fail("Format acceptance failed");
        } catch (IllegalArgumentException e) {
            assertEquals("-5752-09-03 is an invalid date string.", e.getMessage());
        }

        try {
            // With only two fields, the input is rejected with the same message form.
            date = new JulianDate("09-03", StringFormat.ISO_FMT, '-');
            fail("Format acceptance failed");
        } catch (IllegalArgumentException e) {
            assertEquals("09-03 is an invalid date string.", e.getMessage());
        }

        try {
            // A non-numeric field produces a different message, "Invalid date format ...", from
            // the shape and range failures above.
            date = new JulianDate("bull-09-03", StringFormat.ISO_FMT, '-');
            fail("Format acceptance failed");
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid date format bull-09-03", e.getMessage());
        }
    }

    @Test
    public void checkJulianMaths() throws Exception {
        JulianDate date = new JulianDate(2000, 10, 27);
        assertNotNull("New JulianDate failed", date);

        JulianDate date2 = new JulianDate(2000, 10, 28);
        assertNotNull(date2);
        // After this, add and subtract change the date in place, so 27 Oct plus one equals 28 Oct,
        // and date2 moved back to 27 Oct is then before date.
        assertTrue(date2.isAfter(date));
        assertTrue(date.isBefore(date2));
        assertFalse(date.isAfter(date2));
        assertFalse(date2.isBefore(date));
        date.add(1);
        assertTrue("Add failed", date.equals(date2));
        date2.subtract(1);
        assertTrue("Subtract failed", date2.isBefore(date));

        date = new JulianDate(2000, 10, 27);
        // addTo returns a new date and leaves date on 27 Oct, which is why date2 is after it.
        date2 = date.addTo(2);
        assertTrue(date2.isAfter(date));

        // Day 0 is the lower bound, so stepping below it throws instead of producing a negative
        // day, whether in place or through subtractFrom.
        date = new JulianDate(0);
        try {
            date.subtract(1);
            fail("Accepted date before 4713 B.C.");
        } catch (IllegalArgumentException e) {
            assertEquals("Cannot get a date earlier than 4713 B.C.", e.getMessage());
        }

        date = new JulianDate(1);
        date2 = date.subtractFrom(1);
        assertEquals(0, date2.getJulianDay());
        try {
            date2.subtractFrom(1);
            fail("Accepted date before 4713 B.C.");
        } catch (IllegalArgumentException e) {
            assertEquals("Cannot get a date earlier than 4713 B.C.", e.getMessage());
        }
    }

    @Test
    public void checkDaysInMonth() throws Exception {
        // 1996 is divisible by 4, so February has 29 days; 2002 is not, giving 28.
        int days = JulianDate.getDaysInMonth(1996, 2);
        assertEquals("Failed days in month", 29, days);
        days = JulianDate.getDaysInMonth(2002, 2);
        assertEquals("Failed days in month", 28, days);
    }

    @Test
    public void checkLeapYear() throws Exception {
        assertTrue(JulianDate.isLeapYear(1996));
        assertFalse(JulianDate.isLeapYear(1998));
        // 1700 and 1752 come before the reform, where divisibility by 4 is enough, so 1700 is
        // leap; 1900 comes after it, where a century year must also be divisible by 400.
        assertFalse(JulianDate.isLeapYear(1900));
        assertTrue(JulianDate.isLeapYear(2000));
        assertTrue(JulianDate.isLeapYear(1752));
        assertTrue(JulianDate.isLeapYear(1700));

        // Round-trips 1900-01-01 through toJulian and the int constructor to confirm that the year
        // decoded from the day number is 1900.
        JulianDate date = new JulianDate(JulianDate.toJulian(1900, 1, 1));
        assertFalse(JulianDate.isLeapYear(date.getYear()));
    }

    @Test
    public void checkReformYearDates() throws Exception {
        JulianDate jd1 = new JulianDate(1752, 9, 2);
        JulianDate jd2 = new JulianDate(1752, 9, 14);
        // 2 and 14 September 1752 are consecutive day numbers: the difference is 1, where a normal
        // month would give 12.
        assertEquals(1, jd2.getJulianDay() - jd1.getJulianDay());
    }

    @Test
    public void checkEqualsAndHash() throws Exception {
        JulianDate date = new JulianDate(1998, 4, 6);
        // The copy gives an equal object with an equal hash. equals rejects null and other types,
        // and a one-day shift breaks equality, so equality follows the day value, not identity.
        JulianDate date2 = new JulianDate(date);
        assertFalse(date.equals(null));
        assertFalse(date.equals("gobbledegook"));
        assertTrue(date.equals(date));
        assertTrue(date.equals(date2));
        assertEquals(date.hashCode(), date2.hashCode());
        date2.add(1);
        assertFalse(date.equals(date2));
    }

    @Test
    public void checkInvalidReformYearDates() throws Exception {
        try {
            // Both ends of the skipped range, 3 to 13 September 1752, are rejected, with year,
            // month and day echoed in the message.
            new JulianDate(1752, 9, 3);
            fail("Accepted date in reform days lost");
        } catch (IllegalArgumentException e) {
            assertEquals("1752, 9, 3 makes an invalid date.", e.getMessage());
        }
        try {
            new JulianDate(1752, 9, 13);
            fail("Accepted date in reform days lost");
        } catch (IllegalArgumentException e) {
            assertEquals("1752, 9, 13 makes an invalid date.", e.getMessage());
        }
    }

    @Test
    public void checkReformMonth() throws Exception {
        // September 1752 keeps 30 minus the 11 skipped days, so 19. The same month in 1751, 1753,
        // 752 and 2752 keeps 30, so the gap applies to 1752 alone.
        assertEquals(19, JulianDate.getDaysInMonth(1752, 9));
        assertEquals(30, JulianDate.getDaysInMonth(1751, 9));
        assertEquals(30, JulianDate.getDaysInMonth(1753, 9));
        assertEquals(30, JulianDate.getDaysInMonth(752, 9));
        assertEquals(30, JulianDate.getDaysInMonth(2752, 9));
    }

    @Test
    public void checkReformYear() throws Exception {
        // 1752 is a 366-day leap year minus the 11 skipped days, giving 355. 752 and 2752 are both
        // divisible by 4 and are not century years, so each has 366.
        assertEquals(355, JulianDate.getDaysInYear(1752));
        assertEquals(365, JulianDate.getDaysInYear(1751));
        assertEquals(365, JulianDate.getDaysInYear(1753));
        assertEquals(366, JulianDate.getDaysInYear(752));
        assertEquals(366, JulianDate.getDaysInYear(2752));
    }

    @Test
    public void checkIntCtor() throws Exception {
        JulianDate jd = new JulianDate(1);
        assertEquals(1, jd.getJulianDay());
        // Days count from -4713-01-01, so day 1 is 2 January and day 365 is 31 December, which
        // makes -4713 a 366-day year.
        assertEquals("-4713-01-02", jd.toString());
        jd = new JulianDate(0);
        assertEquals(0, jd.getJulianDay());
        assertEquals("-4713-01-01", jd.toString());
        jd = new JulianDate(365);
        assertEquals(365, jd.getJulianDay());
        assertEquals("-4713-12-31", jd.toString());

        try {
            jd = new JulianDate(-1);
            fail("Accepted negative julian day");
        } catch (IllegalArgumentException e) {
            assertEquals("Cannot have a negative value for a Julian date.", e.getMessage());
        }
    }

    @Test
    public void checkYearDayCtor() throws Exception {
        // 1992 is leap, so January to March take 31+29+31 = 91 days and day 94 is 3 April. In
        // 1993, February has 28 days, so the same day of year is 4 April.
        JulianDate jd = new JulianDate(1992, 94);
        assertEquals(1992, jd.getYear());
        assertEquals(4, jd.getMonthOfYear());
        assertEquals(3, jd.getDayOfMonth());
        assertEquals(94, jd.getDayOfYear());

        try {
            // Day 394 exceeds the 366 days of 1992, and day 0 falls below the 1-based range.
            jd = new JulianDate(1992, 394);
            fail("Accepted invalid day of year");
        } catch (IllegalArgumentException e) {
            assertEquals("1992, 394 makes an invalid date.", e.getMessage());
        }

        try {
            jd = new JulianDate(1992, 0);
            fail("Accepted invalid day of year");
        } catch (IllegalArgumentException e) {
            assertEquals("1992, 0 makes an invalid date.", e.getMessage());
        }
        // Day-of-year counting skips the gap. January to August 1752 take 244 days, so day 246 is
        // 2 September and day 247 is 14 September, and getDayOfYear reports 247 back.
        jd = new JulianDate(1752, 246);
        assertEquals("1752-09-02", jd.toString());
        jd = new JulianDate(1752, 247);
        assertEquals("1752-09-14", jd.toString());
        assertEquals(247, jd.getDayOfYear());

        jd = new JulianDate(1993, 94);
        assertEquals(1993, jd.getYear());
        assertEquals(4, jd.getMonthOfYear());
        assertEquals(4, jd.getDayOfMonth());
        assertEquals(94, jd.getDayOfYear());

    }

    @Test
    public void checkCopyCtor() throws Exception {
        // The copy is compared with a second today() call, so it must equal a freshly built date
        // for the same day.
        JulianDate jd = new JulianDate(JulianDate.today());
        assertEquals(JulianDate.today(), jd);
    }

    @Test
    public void checkToString() throws Exception {
        JulianDate date = new JulianDate(2018, 6, 7);
        // US order puts the month first and EU order puts the day first, both with the year last,
        // and month and day are zero-padded to two digits.
        assertEquals("2018-06-07", date.toString(StringFormat.ISO_FMT, '-'));
        assertEquals("06-07-2018", date.toString(StringFormat.US_FMT, '-'));
        assertEquals("07-06-2018", date.toString(StringFormat.EU_FMT, '-'));

        date = new JulianDate(2018, 11, 17);
        assertEquals("2018-11-17", date.toString(StringFormat.ISO_FMT, '-'));
        assertEquals("11-17-2018", date.toString(StringFormat.US_FMT, '-'));
        assertEquals("17-11-2018", date.toString(StringFormat.EU_FMT, '-'));
    }

    @Test
    public void checkWeekOfYear() throws Exception {
        // Within the second week of year
        JulianDate jd = new JulianDate(2008, 1, 10);
        // 2008 began on a Tuesday, so 14 January is a Monday and 28 December a Sunday. The
        // expected numbers fit weeks that start on Monday, with 28 December as the last day of
        // week 52.
        assertEquals(2, jd.getWeekOfYear());
        // Start of third week of year
        jd = new JulianDate(2008, 1, 14);
        assertEquals(3, jd.getWeekOfYear());
        // Still in the 52nd week of year
        jd = new JulianDate(2008, 12, 28);
        assertEquals(52, jd.getWeekOfYear());
    }

    @Test
    public void checkToJulian() throws Exception {
        JulianDate jd = new JulianDate(2008, 1, 10);
        // toJulian is the static form of the year, month, day constructor: it returns the same day
        // number and throws the same validation message.
        assertEquals(jd.getJulianDay(), JulianDate.toJulian(2008, 1, 10));

        try {
            JulianDate.toJulian(2008, 13, 10);
            fail("Illegal date allowed");
        } catch (IllegalArgumentException e) {
            assertEquals("2008, 13, 10 makes an invalid date.", e.getMessage());
        }

        // The epoch date maps to 0. 1900 and 1600, which lie on either side of the reform, are
        // cross-checked against the constructor.
        int julian = JulianDate.toJulian(-4713, 1, 1);
        assertEquals(0, julian);

        julian = JulianDate.toJulian(1900, 2, 2);
        jd = new JulianDate(1900, 2, 2);
        assertEquals(jd.getJulianDay(), julian);

        julian = JulianDate.toJulian(1600, 2, 2);
        jd = new JulianDate(1600, 2, 2);
        assertEquals(jd.getJulianDay(), julian);
    }

    @Test
    public void checkDayNames() throws Exception {
        // Locale.setDefault changes the JVM-wide default, so each test that relies on the default
        // locale sets it itself; 11 June 2018 is a Monday and 17 June a Sunday.
        Locale.setDefault(Locale.ENGLISH);
        JulianDate date = new JulianDate(2018, 6, 11);
        assertEquals("Monday", date.getDayName(false));
        assertEquals("Mon", date.getDayName(true));
        date = new JulianDate(2018, 6, 17);
        assertEquals("Sunday", date.getDayName(false));
        assertEquals("Sun", date.getDayName(true));
    }

    @Test
    public void checkDayNamesFr() throws Exception {
        JulianDate date = new JulianDate(2018, 6, 11);
        // The locale overloads return names as the JDK formats them for that locale, so French
        // abbreviations end with a period.
        assertEquals("lundi", date.getDayName(false, Locale.FRANCE));
        assertEquals("lun.", date.getDayName(true, Locale.FRANCE));
        date = new JulianDate(2018, 6, 17);
        assertEquals("dimanche", date.getDayName(false, Locale.FRANCE));
        assertEquals("dim.", date.getDayName(true, Locale.FRANCE));
    }

    @Test
    public void checkMonthNames() throws Exception {
        Locale.setDefault(Locale.ENGLISH);
        JulianDate date = new JulianDate(2018, 6, 11);
        assertEquals("June", date.getMonthName(false));
        assertEquals("Jun", date.getMonthName(true));
        date = new JulianDate(2018, 2, 11);
        // Month names take the same short flag and optional locale as day names.
        assertEquals("février", date.getMonthName(false, Locale.FRANCE));
        assertEquals("févr.", date.getMonthName(true, Locale.FRANCE));
    }

    @Test
    public void checkBcAdTransition() throws Exception {
        // Year 0 is skipped both ways: one day after -1-12-31 is 1-01-01 and one day before that
        // is -1-12-31 again, whether in place or through addTo.
        JulianDate date = new JulianDate(-1, 12, 31);
        assertEquals(-1, date.getYear());
        assertEquals(12, date.getMonthOfYear());
        assertEquals(31, date.getDayOfMonth());

        date.add(1);

        assertEquals(1, date.getYear());
        assertEquals(1, date.getMonthOfYear());
        assertEquals(1, date.getDayOfMonth());

        date.subtract(1);

        assertEquals(-1, date.getYear());
        assertEquals(12, date.getMonthOfYear());
        assertEquals(31, date.getDayOfMonth());

        JulianDate date2 = date.addTo(1);
        assertEquals(1, date2.getYear());
        assertEquals(1, date2.getMonthOfYear());
        assertEquals(1, date2.getDayOfMonth());

        assertTrue(date2.isAfter(date));
        assertTrue(date.isBefore(date2));
    }

    @Test
    public void checkInvalidDates() throws Exception {
        // isValid returns false instead of throwing. It rejects year 0, days outside the month,
        // years before -4713, month 13, 29 February in a non-leap year, the 1752 gap and 31
        // September. The two-argument form applies the same range rules to the day of year.
        assertFalse(JulianDate.isValid(0, 12, 31));
        assertFalse(JulianDate.isValid(1, 11, 32));
        assertFalse(JulianDate.isValid(1, 1, 0));
        assertFalse(JulianDate.isValid(-8765, 12, 31));
        assertTrue(JulianDate.isValid(1752, 8, 30));
        assertFalse(JulianDate.isValid(1752, 9, 3));
        assertFalse(JulianDate.isValid(1752, 9, 13));
        assertFalse(JulianDate.isValid(1752, 9, 31));
        assertFalse(JulianDate.isValid(1943, 13, 31));
        assertFalse(JulianDate.isValid(1943, 2, 29));
        assertTrue(JulianDate.isValid(1943, 12, 29));
        assertTrue(JulianDate.isValid(1943, 9, 29));
        assertTrue(JulianDate.isValid(1943, 1, 1));
        assertFalse(JulianDate.isValid(0, 29));
        assertFalse(JulianDate.isValid(-8765, 290));
        assertFalse(JulianDate.isValid(1, 369));
        assertFalse(JulianDate.isValid(1943, 0));
    }
}
