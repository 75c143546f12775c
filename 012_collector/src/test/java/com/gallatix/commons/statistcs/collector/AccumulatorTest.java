/*
 * Exercises a named accumulator from the factory. It sums the added values, counts the events, and
 * reports the total and the average as strings with a unit. clear() must set all of them back to
 * zero between the plain, kilobyte and megabyte rounds.
 */
package com.gallatix.commons.statistcs.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class AccumulatorTest {
    @Test
    public void checkAccumulator() throws Exception {
        Accumulator acc = StatisticsFactory.getAccumulator("test");
        assertNotNull(acc);

        acc.add(1);
        assertEquals(1, acc.getAccumulated());
        acc.add(2);
        assertEquals(3, acc.getAccumulated());
        // The average of 1 and 2 is 1.5, and the expected text shows it as a whole 1 byte.
        assertEquals("1Bytes", acc.getAverage());
        acc.clear();
        assertEquals(0, acc.getAccumulated());

        // Test kb
        acc.add(10000L);
        acc.add(10000L);
        acc.add(11000L);
        acc.add(10000L);
        acc.add(12000L);
        acc.add(13000L);
        acc.add(11000L);
        assertEquals(77000, acc.getAccumulated());
        // 77000/1024 is about 75.2 and the average 11000/1024 is about 10.7; both expected strings
        // match dropping the fraction.
        assertEquals("75.0kBytes", acc.getTotal());
        assertEquals(7, acc.getEventCount());
        assertEquals("10.0kBytes", acc.getAverage());
        acc.clear();
        assertEquals("0Bytes", acc.getTotal());
        assertEquals(0, acc.getEventCount());
        assertEquals(0, acc.getAccumulated());

        // Test Mb
        acc.add(10000000L);
        acc.add(10000000L);
        acc.add(11000000L);
        acc.add(10000000L);
        acc.add(12000000L);
        acc.add(13000000L);
        acc.add(11000000L);
        assertEquals(77000000, acc.getAccumulated());
        // 11000000/1048576 is about 10.5, and again the expected text is 10.0.
        assertEquals("10.0MBytes", acc.getAverage());
    }
}
