/*
 * Pins down the DateRange contract using five midnight dates two days apart in December 1979. A
 * null bound means the range is open on that side. The tests fix how open sides interact with
 * inclusive containment, range-in-range containment, the strict ordering checks startsAfter and
 * endsBefore, overlap, equality, hashing and the text form. The constructor rejects a range where
 * both bounds are null or where from comes after to.
 */
package com.gallatix.commons.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;

public class DateRangeTest
{
    /**
     * Ordered dec2 < dec4 < dec6 < dec8 < dec10, so a test can place an argument strictly before,
     * exactly on, or strictly after either end of a range.
     */
    private Date dec2, dec4, dec6, dec8, dec10;


    @Before
    public void init() throws Exception
    {
        // Calendar months count from zero, so 11 is December; the time fields stay zero, giving
        // midnight in the JVM's default zone.
        dec2 = new GregorianCalendar(1979, 11, 2).getTime();
        dec4 = new GregorianCalendar(1979, 11, 4).getTime();
        dec6 = new GregorianCalendar(1979, 11, 6).getTime();
        dec8 = new GregorianCalendar(1979, 11, 8).getTime();
        dec10 = new GregorianCalendar(1979, 11, 10).getTime();
    }


    @Test
    public void checkInvalidRange()
    {
        try {
            // A start later than the end is refused with IllegalArgumentException.
            new DateRange(dec6, dec2);

            fail();
        }
        catch (IllegalArgumentException ex) {
            assertEquals("From is after to", ex.getMessage());
        }

        try {
            // One null bound is accepted, as later tests show, but both null is refused with a
            // NullPointerException rather than an IllegalArgumentException.
            new DateRange(null, null);

            fail();
        }
        catch (NullPointerException ex) {
            assertEquals("One of from or to dates must not be null", ex.getMessage());
        }
    }


    @Test
    public void checkClosedRangeContainsDate()
    {
        DateRange range = new DateRange(dec4, dec8);

        // Both ends are inclusive: dec4 and dec8 lie inside, while dec2 and dec10, two days
        // outside, do not.
        assertFalse(range.contains(dec2));
        assertTrue(range.contains(dec4));
        assertTrue(range.contains(dec6));
        assertTrue(range.contains(dec8));
        assertFalse(range.contains(dec10));
    }


    @Test
    public void checkGetters() throws Exception
    {
        DateRange range = new DateRange(dec4, dec8);

        assertEquals(dec4, range.getFrom());
        assertEquals(dec8, range.getTo());
        assertEquals(dec4.getTime(), range.getFromMillis());
        assertEquals(dec8.getTime(), range.getToMillis());

        // With an open start getFromMillis reports 0, and with an open end getToMillis reports
        // Long.MAX_VALUE. Millisecond comparisons can therefore treat open sides as extreme
        // values.
        range = new DateRange(null, dec8);

        assertNull(range.getFrom());
        assertEquals(0L, range.getFromMillis());

        range = new DateRange(dec6, null);

        assertNull(range.getTo());
        assertEquals(Long.MAX_VALUE, range.getToMillis());
    }


    @Test
    public void checkClosedRangeContainsTimestamp()
    {
        DateRange range = new DateRange(dec4, dec8);

        // The long overload must agree with the Date overload for the same instants, including
        // both inclusive ends.
        assertFalse(range.contains(dec2.getTime()));
        assertTrue(range.contains(dec4.getTime()));
        assertTrue(range.contains(dec6.getTime()));
        assertTrue(range.contains(dec8.getTime()));
        assertFalse(range.contains(dec10.getTime()));
    }


    @Test
    public void checkOpenLowerRangeContainsDate() throws Exception
    {
        // An open start admits every earlier date, but the end stays inclusive at dec8 and
        // excludes dec10.
        DateRange range = new DateRange(null, dec8);

        assertTrue(range.contains(dec2));
        assertTrue(range.contains(dec4));
        assertTrue(range.contains(dec6));
        assertTrue(range.contains(dec8));
        assertFalse(range.contains(dec10));
    }


    @Test
    public void checkOpenUpperRangeContainsDate() throws Exception
    {
        DateRange range = new DateRange(dec4, null);

        assertFalse(range.contains(dec2));
        assertTrue(range.contains(dec4));
        assertTrue(range.contains(dec6));
        assertTrue(range.contains(dec8));
        assertTrue(range.contains(dec10));
    }


    @Test
    public void checkContainsRange() throws Exception
    {
        DateRange range = new DateRange(dec4, dec8);

        assertTrue(range.contains(new DateRange(dec6, dec8)));
        assertTrue(range.contains(new DateRange(dec4, dec6)));
        assertTrue(range.contains(new DateRange(dec4, dec8)));

        // A closed range never contains a range open on either side, even when that range's known
        // bound lies inside it.
        assertFalse(range.contains(new DateRange(dec6, null)));
        assertFalse(range.contains(new DateRange(null, dec6)));
    }


    @Test
    public void checkOpenLowerContainsRange() throws Exception
    {
        DateRange range = new DateRange(null, dec8);

        assertTrue(range.contains(new DateRange(dec6, dec8)));
        assertTrue(range.contains(new DateRange(dec4, dec6)));
        // An open-lower range contains other open-lower ranges that end inside it, but not an
        // open-upper range, however late it starts.
        assertFalse(range.contains(new DateRange(dec6, null)));
        assertTrue(range.contains(new DateRange(null, dec6)));
    }


    @Test
    public void checkOpenUpperContainsRange() throws Exception
    {
        DateRange range = new DateRange(dec4, null);

        assertTrue(range.contains(new DateRange(dec6, dec8)));
        assertTrue(range.contains(new DateRange(dec4, dec6)));
        assertTrue(range.contains(new DateRange(dec6, null)));
        assertFalse(range.contains(new DateRange(null, dec6)));
    }


    @Test
    public void checkStartsAfter() throws Exception
    {
        // startsAfter is true when the argument begins strictly after this range ends at dec6.
        // dec8-dec10 and dec10-open qualify. dec6-dec8 only touches dec6 and fails, as do ranges
        // that start earlier.
        DateRange range = new DateRange(dec4, dec6);

        assertTrue(range.startsAfter(new DateRange(dec8, dec10)));
        assertFalse(range.startsAfter(new DateRange(dec6, dec8)));
        assertFalse(range.startsAfter(new DateRange(dec2, dec4)));
        assertFalse(range.startsAfter(new DateRange(null, dec2)));
        assertTrue(range.startsAfter(new DateRange(dec10, null)));

        // With an open end, no argument can begin after it, so the result is false.
        range = new DateRange(dec6, null);

        assertFalse(range.startsAfter(new DateRange(dec8, dec10)));
    }


    @Test
    public void checkEndsBefore() throws Exception
    {
        // endsBefore mirrors that case: it is true when the argument ends strictly before this
        // range starts at dec6, with or without an open start. Ending exactly on dec6, or having
        // an open end, gives false.
        DateRange range = new DateRange(dec6, dec8);

        assertTrue(range.endsBefore(new DateRange(dec2, dec4)));
        assertTrue(range.endsBefore(new DateRange(null, dec4)));
        assertFalse(range.endsBefore(new DateRange(dec2, dec6)));
        assertFalse(range.endsBefore(new DateRange(dec2, null)));

        range = new DateRange(dec2, dec4);

        assertFalse(range.endsBefore(new DateRange(dec6, dec8)));

        // With an open start, no argument can end before it.
        range = new DateRange(null, dec8);

        assertFalse(range.endsBefore(new DateRange(dec2, dec4)));
    }


    @Test
    public void checkOverlaps() throws Exception
    {
        DateRange range = new DateRange(dec4, dec8);

        // Ranges that share only one endpoint count as overlapping, because both bounds are
        // inclusive.
        assertTrue(range.overlaps(new DateRange(dec2, dec4)));
        assertTrue(range.overlaps(new DateRange(dec8, dec10)));
        assertTrue(range.overlaps(new DateRange(dec4, dec6)));
        assertTrue(range.overlaps(new DateRange(null, dec6)));
        assertTrue(range.overlaps(new DateRange(dec6, null)));
        // An open range overlaps only when its known bound reaches into dec4-dec8; null-dec2 and
        // dec10-null stay outside.
        assertFalse(range.overlaps(new DateRange(null, dec2)));
        assertFalse(range.overlaps(new DateRange(dec10, null)));
    }


    @Test
    public void checkOverlapsOpenUpper() throws Exception
    {
        DateRange range = new DateRange(dec6, null);

        // Against a range open above from dec6, touching it at dec6 is enough to overlap, while
        // ending at dec4 is not.
        assertTrue(range.overlaps(new DateRange(dec2, dec6)));
        assertTrue(range.overlaps(new DateRange(dec2, dec8)));
        assertTrue(range.overlaps(new DateRange(dec2, null)));
        assertTrue(range.overlaps(new DateRange(null, dec6)));
        assertFalse(range.overlaps(new DateRange(dec2, dec4)));
    }


    @Test
    public void checkOverlapsOpenLower() throws Exception
    {
        DateRange range = new DateRange(null, dec6);

        assertTrue(range.overlaps(new DateRange(dec2, dec4)));
        assertTrue(range.overlaps(new DateRange(dec4, null)));
        assertFalse(range.overlaps(new DateRange(dec8, dec10)));
    }


    @Test
    public void checkEqualsHash() throws Exception
    {
        // Ranges built from equal dates must be equal and hash alike. equals must also reject null
        // and objects of other types.
        DateRange dr1 = new DateRange(dec2, dec4);
        DateRange dr2 = new DateRange(dec2, dec4);

        assertEquals(dr1.hashCode(), dr2.hashCode());
        assertTrue(dr1.equals(dr2));
        assertTrue(dr1.equals(dr1));
        assertFalse(dr1.equals(null));
        assertFalse(dr1.equals(new Date()));

        dr2 = new DateRange(dec6, dec8);

        // These unequal-hash assertions rely on these particular bounds not colliding; hashCode in
        // general only has to agree for equal objects.
        assertNotEquals(dr1.hashCode(), dr2.hashCode());

        // One side open dates

        dr1 = new DateRange(null, dec4);
        dr2 = new DateRange(null, dec4);

        assertEquals(dr1.hashCode(), dr2.hashCode());
        assertTrue(dr1.equals(dr2));

        // Open start and open end must not compare equal, so which side is null is part of
        // equality and of the hash.
        dr2 = new DateRange(dec2, null);

        assertNotEquals(dr1.hashCode(), dr2.hashCode());
        assertFalse(dr1.equals(dr2));

        dr1 = new DateRange(dec2, null);
        dr2 = new DateRange(dec2, null);

        assertEquals(dr1.hashCode(), dr2.hashCode());
        assertTrue(dr1.equals(dr2));

        dr2 = new DateRange(null, dec4);

        assertNotEquals(dr1.hashCode(), dr2.hashCode());
        assertFalse(dr1.equals(dr2));

        // The same start with a different end must also be unequal.
        dr1 = new DateRange(dec2, dec6);
        dr2 = new DateRange(dec2, dec8);

        assertNotEquals(dr1.hashCode(), dr2.hashCode());
        assertFalse(dr1.equals(dr2));
    }


    @Test
    public void checkToString() throws Exception
    {
        // The dates were built at local midnight, so the expected text shows 00:00:00.000 with
        // milliseconds; an open side prints as ?.
        DateRange dr = new DateRange(dec2, dec4);

        assertEquals("DateRange [from=1979-12-02 00:00:00.000, to=1979-12-04 00:00:00.000]", dr.toString());

        dr = new DateRange(dec4, null);

        assertEquals("DateRange [from=1979-12-04 00:00:00.000, to=?]", dr.toString());

        dr = new DateRange(null, dec2);

        assertEquals("DateRange [from=?, to=1979-12-02 00:00:00.000]", dr.toString());
    }
}
