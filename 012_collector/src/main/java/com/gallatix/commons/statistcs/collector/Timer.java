/*
 * Times sections of code. A thread calls start and then stop, and each lap's nanosecond duration
 * is folded into a running total, sum of squares, minimum, maximum and lap count under one lock.
 * The start instant is kept per thread, so several threads can time overlapping laps on one Timer.
 * Getters turn the totals into milliseconds and a rate per second, and the management getters
 * format those results.
 */
package com.gallatix.commons.statistcs.collector;

import com.gallatix.commons.Mutex;
import com.gallatix.commons.jmx.JmxBeanImpl;

import java.text.NumberFormat;
import java.util.Locale;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;

public class Timer extends JmxBeanImpl implements IMbTimer {
	public static final double MILLI_NANO = 1.0E6;
	public static final double SEC_NANO = 1.0E9;
	/**
	 * One formatter is shared by all timers, uses the default locale and prints 1 to 4 fraction
	 * digits. NumberFormat is not thread-safe, so format locks on it.
	 */
	private final static NumberFormat FORMATTER = NumberFormat.getNumberInstance(Locale
			.getDefault());
	private final static String MS = " ms";
	private final ThreadLocal<Long> starttime = new ThreadLocal<Long>();
	private long firstStart;
	private long lastStop;
	private long totalTime;
	private long timerCounter;
	/**
	 * Starts at Long.MAX_VALUE so the first lap becomes the minimum. getMinValue hides this
	 * starting value by returning 0 when no lap was recorded.
	 */
	private long minValue = Long.MAX_VALUE;
	private long maxValue;
	private double totalSquares;
	private final String name;
	private final Mutex lock = new Mutex();

	static {
		FORMATTER.setMaximumFractionDigits(4);
		FORMATTER.setMinimumFractionDigits(1);
		FORMATTER.setMinimumIntegerDigits(1);
	}

	public Timer(final String name) {
		super(IMbTimer.class);
		this.name = name;
	}

	public void start() {
		synchronized (this.lock) {
			// A second start on the same thread before stop is ignored, so the earlier start
			// instant is kept.
			if (this.starttime.get() == null) {
				final long t = System.nanoTime();
				this.starttime.set(t);
				if (this.firstStart == 0) {
					this.firstStart = t;
				}
			}
		}
	}

	public void stop() {
		synchronized (this.lock) {
			final Long lapStart = this.starttime.get();
			// A stop without a matching start on this thread does nothing. Clearing the thread's
			// slot lets the next start begin a new lap.
			if (lapStart != null) {
				this.starttime.set(null);
				this.lastStop = System.nanoTime();
				final long time = (this.lastStop - lapStart);
				this.totalTime += time;
				// Squares are summed as double because a lap over about three seconds, about
				// 3.04e9 ns, would overflow a long when squared.
				this.totalSquares += ((double) time * time);
				this.maxValue = Math.max(this.maxValue, time);
				this.minValue = Math.min(this.minValue, time);
				this.timerCounter++;
			}
		}
	}

	@Override
	public String getAverageTimeMillis() {
		synchronized (this.lock) {
			return format(getAverageTime()) + MS;
		}
	}

	@Override
	public String getRmsTimeMillis() {
		synchronized (this.lock) {
			return format(getRmsTime()) + MS;
		}
	}

	@Override
	public String getMinValueMillis() {
		synchronized (this.lock) {
			return format(getMinValue()) + MS;
		}
	}

	@Override
	public String getMaxValueMillis() {
		synchronized (this.lock) {
			return format(getMaxValue()) + MS;
		}
	}

	@Override
	public String getThroughput() {
		synchronized (this.lock) {
			return format(getEventsPerSecond()) + " per second";
		}
	}

	private static String format(final double value) {
		synchronized (FORMATTER) {
			return FORMATTER.format(value);
		}
	}

	@Override
	public long getEventCount() {
		synchronized (this.lock) {
			return this.timerCounter;
		}
	}

	@Override
	public String getName() {
		return this.name;
	}

	protected String getDescription(final MBeanInfo info) {
		return "Collects timing statistics on sections of code";
	}

	@Override
	protected String getDescription(final MBeanAttributeInfo info) {
		if ("AverageTimeMillis".equals(info.getName())) {
			return "The arithmetical average of the times in milliseconds";
		} else if ("RmsTimeMillis".equals(info.getName())) {
			return "The RMS average of the times in milliseconds";
		} else if ("MinValueMillis".equals(info.getName())) {
			return "The minimum value timed in milliseconds";
		} else if ("MaxValueMillis".equals(info.getName())) {
			return "The maximum value timed in milliseconds";
		} else if ("EventCount".equals(info.getName())) {
			return "The number events that were timed";
		} else if ("Throughput".equals(info.getName())) {
			return "The throughput in events/sec";
		} else if ("Name".equals(info.getName())) {
			return "The name of this Timer";
		}
		return super.getDescription(info);
	}

	/** Get the average time per lap in milliseconds. */
	public double getAverageTime() {
		synchronized (this.lock) {
			double ret = 0.0;
			if (this.timerCounter == 0) {
				ret = 0;
			} else {

				// Laps of 1 ms and 3 ms give 4,000,000 ns over 2, that is 2.0 ms.
				ret = ((double) this.totalTime / this.timerCounter) / MILLI_NANO;
			}
			return ret;
		}
	}

	/** Get the RMS time per lap in milliseconds. */
	public double getRmsTime() {
		synchronized (this.lock) {
			double ret = 0;
			if (this.timerCounter == 0) {
				ret = 0;
			} else {

				// For the same laps, (1e12 + 9e12) / 2 = 5e12, whose square root of 2.236e6 ns is
				// about 2.236 ms.
				ret = Math.sqrt(this.totalSquares / this.timerCounter) / MILLI_NANO;
			}
			return ret;
		}
	}

	public double getMinValue() {
		synchronized (this.lock) {
			return this.timerCounter == 0 ? 0 : this.minValue / MILLI_NANO;
		}
	}

	public double getMaxValue() {
		synchronized (this.lock) {
			return this.maxValue / MILLI_NANO;
		}
	}

	/** Get the average amount of laps per second. */
	public double getEventsPerSecond() {
		synchronized (this.lock) {
			double ret = 0.0;
			// The period is the sum of lap durations, not wall-clock time. The two laps above
			// total 0.004 s, which gives 2 / 0.004 = 500 per second.
			final double period = this.totalTime / SEC_NANO;
			if (this.timerCounter != 0) {
				ret = this.timerCounter / period;
			}
			return ret;
		}
	}

	public void clear() {
		synchronized (this.lock) {
			this.totalTime = 0L;
			this.timerCounter = 0L;
			this.totalSquares = 0;
			this.firstStart = 0L;
			this.lastStop = 0L;
			this.minValue = Long.MAX_VALUE;
			this.maxValue = 0;
			// Only the calling thread's start slot is cleared. A lap another thread has already
			// started is still recorded by that thread's later stop.
			this.starttime.set(null);
		}
	}

}
