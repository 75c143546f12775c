/*
 * Static entry point to the shared statistics registry. Each method fetches the single
 * StatisticsHolder, forwards one call to it and returns its result. Around every call the current
 * thread's context class loader is swapped for the system class loader and put back in a finally
 * block. The holder's work, including MBean registration on first use of a name, therefore runs
 * under the system loader, and the caller's loader is restored even when the holder throws.
 */
package com.gallatix.commons.statistcs.collector;

import java.util.Set;

public final class StatisticsFactory {

	public static Counter getCounter(final String name) {
		final ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
		try {
			// Returns the Counter kept for this name, creating and registering it on first
			// request. The same name yields the same instance until reset.
			return StatisticsHolder.getInstance().getCounter(name);
		} finally {
			Thread.currentThread().setContextClassLoader(cl);
		}
	}

	public static Set<String> getCounterKeys() {
		final ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
		try {
			return StatisticsHolder.getInstance().getCounterKeys();
		} finally {
			Thread.currentThread().setContextClassLoader(cl);
		}
	}

	public static Timer getTimer(final String name) {
		final ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
		try {
			return StatisticsHolder.getInstance().getTimer(name);
		} finally {
			Thread.currentThread().setContextClassLoader(cl);
		}
	}

	public static Set<String> getTimerKeys() {
		final ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
		try {
			return StatisticsHolder.getInstance().getTimerKeys();
		} finally {
			Thread.currentThread().setContextClassLoader(cl);
		}
	}

	public static Accumulator getAccumulator(final String name) {
		final ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
		try {
			return StatisticsHolder.getInstance().getAccumulator(name);
		} finally {
			Thread.currentThread().setContextClassLoader(cl);
		}
	}

	public static Set<String> getAccumulatorKeys() {
		final ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
		try {
			return StatisticsHolder.getInstance().getAccumulatorKeys();
		} finally {
			Thread.currentThread().setContextClassLoader(cl);
		}
	}

	/**
	 * Unregisters and drops every counter, timer and accumulator. Objects already handed out stay
	 * usable but are no longer tracked, and a later request for the same name gets a new object.
	 */
	public static void reset() {
		final ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
		try {
			StatisticsHolder.getInstance().reset();
		} finally {
			Thread.currentThread().setContextClassLoader(cl);
		}

	}

	private StatisticsFactory() {
	}

}
