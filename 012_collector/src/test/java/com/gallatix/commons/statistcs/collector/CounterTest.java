/*
 * Checks that a factory counter adds one per increment() and adds n with increment(n), so 10 plus
 * 16 gives 26, and that clear() sets it back to zero.
 */
package com.gallatix.commons.statistcs.collector;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CounterTest {
    @Test
    public void checkCounter() throws Exception {
        Counter counter = StatisticsFactory.getCounter("test");

        int num = 10;
        for (int i = 0; i < num; i++) {
            counter.increment();
        }
        assertEquals(num, counter.getCount());

        counter.increment(16);
        assertEquals(26, counter.getCount());

        counter.clear();
        assertEquals(0, counter.getCount());
    }
}
