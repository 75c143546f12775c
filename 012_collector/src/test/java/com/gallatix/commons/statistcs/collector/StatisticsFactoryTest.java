/*
 * Checks the static StatisticsFactory registry. Each getter must return one shared instance per
 * name, and counters, timers and accumulators each keep their own set of names. reset() must
 * replace every instance. The registry is static and outlives each test, so init() resets it
 * before every test and names like test1 start fresh. The last test reaches the single declared
 * constructor through reflection.
 */
package com.gallatix.commons.statistcs.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class StatisticsFactoryTest {
    @Before
    public void init() throws Exception {
        // Without this, an instance made by an earlier test under the same name would be returned
        // here.
        StatisticsFactory.reset();
    }

    @Test
    public void getCounters() throws Exception {
        Counter counter = StatisticsFactory.getCounter("test1");
        assertNotNull(counter);
        assertEquals("test1", counter.getName());
        // A second lookup under the same name must give an equal instance, not a new one.
        assertEquals(counter, StatisticsFactory.getCounter("test1"));

        Counter counter2 = StatisticsFactory.getCounter("test2");
        assertEquals("test2", counter2.getName());
        // A different name must give a distinct object, checked by identity rather than by equals.
        assertNotSame(counter, counter2);
    }

    @Test
    public void getTimers() throws Exception {
        Timer timer = StatisticsFactory.getTimer("test1");
        assertNotNull(timer);
        assertEquals("test1", timer.getName());
        assertEquals(timer, StatisticsFactory.getTimer("test1"));

        Timer timer2 = StatisticsFactory.getTimer("test2");
        assertEquals("test2", timer2.getName());
        assertNotSame(timer, timer2);
    }

    @Test
    public void getAccumulators() throws Exception {
        Accumulator accumulator = StatisticsFactory.getAccumulator("test1");
        assertEquals("test1", accumulator.getName());
        assertNotNull(accumulator);
        assertEquals("test1", accumulator.getName());
        assertEquals(accumulator, StatisticsFactory.getAccumulator("test1"));

        Accumulator accumulator2 = StatisticsFactory.getAccumulator("test2");
        // Fetching a second accumulator must leave the first one's name unchanged.
        assertEquals("test1", accumulator.getName());
        assertEquals("test2", accumulator2.getName());
        assertNotSame(accumulator, accumulator2);
    }

    @Test
    public void checkReturnSets() throws Exception {
        StatisticsFactory.getCounter("test.1");
        StatisticsFactory.getCounter("test.2");
        StatisticsFactory.getCounter("test.3");

        StatisticsFactory.getTimer("timer.1");
        StatisticsFactory.getTimer("timer.2");
        StatisticsFactory.getTimer("timer.3");

        StatisticsFactory.getAccumulator("accumulator.1");
        StatisticsFactory.getAccumulator("accumulator.2");
        StatisticsFactory.getAccumulator("accumulator.3");

        // Each kind of statistic has its own key set, so names are looked up per kind.
        Set<String> keys = StatisticsFactory.getCounterKeys();
        assertTrue(keys.contains("test.1"));
        assertTrue(keys.contains("test.2"));
        assertTrue(keys.contains("test.3"));

        keys = StatisticsFactory.getTimerKeys();
        assertTrue(keys.contains("timer.1"));
        assertTrue(keys.contains("timer.2"));
        assertTrue(keys.contains("timer.3"));

        keys = StatisticsFactory.getAccumulatorKeys();
        assertTrue(keys.contains("accumulator.1"));
        assertTrue(keys.contains("accumulator.2"));
        assertTrue(keys.contains("accumulator.3"));
    }

    @Test
    public void checkReset() throws Exception {
        Counter counter = StatisticsFactory.getCounter("test1");
        Timer timer = StatisticsFactory.getTimer("test1");
        Accumulator accumulator = StatisticsFactory.getAccumulator("test1");

        // Puts some state into each instance first, so the test shows that reset() also drops
        // instances that were used, not only empty ones.
        timer.start();
        counter.increment();
        timer.stop();
        accumulator.add(2);

        StatisticsFactory.reset();

        // After reset(), the same names must give new objects, so references taken earlier are no
        // longer what the factory hands out.
        assertNotSame(counter, StatisticsFactory.getCounter("test1"));
        assertNotSame(timer, StatisticsFactory.getTimer("test1"));
        assertNotSame(accumulator, StatisticsFactory.getAccumulator("test1"));
    }

    @Test
    public void coverCtor() throws Exception {
        Constructor<?>[] ctors = StatisticsFactory.class.getDeclaredConstructors();
        assertEquals(1, ctors.length);
        // isAccessible() only reports the reflection flag, so this checks that the flag is still
        // off before setAccessible(true) turns it on.
        assertFalse(ctors[0].isAccessible());
        Constructor<?> ctor = ctors[0];
        ctor.setAccessible(true);
        // A null argument array counts as no arguments, which matches a constructor that takes
        // none.
        ctor.newInstance((Object[]) null);
    }
}
