/*
 * Times repeated 40 ms sleeps with a factory timer. It checks the count, average, RMS, min, max
 * and rate against 40 ms and 25 per second within tolerances, and checks the formatted strings
 * against FORMATTER. Two more tests check that extra start() calls before stop() record one event
 * and that stop() without start() records none.
 */
package com.gallatix.commons.statistcs.collector;

import static org.junit.Assert.assertEquals;

import java.text.NumberFormat;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class TimerTest {
	/**
	 * Uses the default locale and one to four fraction digits, so the expected strings match the
	 * timer's text getters on whatever machine runs the test.
	 */
	private static final NumberFormat FORMATTER = NumberFormat.getNumberInstance(Locale.getDefault());
	private static final String MS = " ms";
	static {
		FORMATTER.setMaximumFractionDigits(4);
		FORMATTER.setMinimumFractionDigits(1);
		FORMATTER.setMinimumIntegerDigits(1);
	}

	@Before
	public void init() throws Exception {
		StatisticsFactory.reset();
	}

	@Test
	public void checkTimer() throws Exception {
		Timer timer = StatisticsFactory.getTimer("test");

		int num = 10;
		for (int i = 0; i < num; i++) {
			timer.start();
			Thread.sleep(40);
			timer.stop();
		}
		assertEquals(10, timer.getEventCount());
		assertEquals(40, timer.getAverageTime(), 4);
		assertEquals(40, timer.getRmsTime(), 2);
		// Ten 40 ms events give 1000/40 = 25 events per second.
		assertEquals(25.0, timer.getEventsPerSecond(), 4);
		assertEquals(40.0, timer.getMaxValue(), 4);
		assertEquals(40.0, timer.getMinValue(), 4);
		assertEquals(FORMATTER.format(timer.getAverageTime()) + MS, timer.getAverageTimeMillis());
		assertEquals(FORMATTER.format(timer.getRmsTime()) + MS, timer.getRmsTimeMillis());
		assertEquals(FORMATTER.format(timer.getMinValue()) + MS, timer.getMinValueMillis());
		assertEquals(FORMATTER.format(timer.getMaxValue()) + MS, timer.getMaxValueMillis());
		assertEquals(FORMATTER.format(timer.getEventsPerSecond()) + " per second", timer.getThroughput());
		timer.clear();

		assertEquals(0, timer.getEventCount());
		assertEquals(0, timer.getMaxValue(), .1);
		assertEquals(0, timer.getAverageTime(), 0);
		assertEquals(0, timer.getRmsTime(), 0);
		assertEquals(0, timer.getMinValue(), 0);
		assertEquals(0, timer.getEventsPerSecond(), 0);
	}

	@Test
	public void checkdMultipleStart() throws Exception {
		Timer timer = StatisticsFactory.getTimer("test");

		timer.start();
		Thread.sleep(40);
		timer.start();
		Thread.sleep(40);
		timer.start();
		timer.stop();
		// Three starts and one stop must still count as a single event.
		assertEquals(1, timer.getEventCount());
	}

	@Test
	public void checkForgotStart() throws Exception {
		Timer timer = StatisticsFactory.getTimer("test");

		timer.stop();

		assertEquals(0, timer.getEventCount());
		assertEquals(0, timer.getMaxValue(), .1);
	}

}
