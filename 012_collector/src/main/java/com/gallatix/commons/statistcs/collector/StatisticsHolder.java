/*
 * Process-wide registry mapping names to Counter, Timer and Accumulator objects. Each object is
 * created on first request and registered as an MBean under an object name built from its kind and
 * name. Each kind has its own concurrent map and its own mutex. Creation, key snapshots and reset
 * for a kind all run inside that mutex, so lookup, creation and registration happen as one step
 * and a name is never created or registered twice.
 */
package com.gallatix.commons.statistcs.collector;

import com.gallatix.commons.Mutex;
import com.gallatix.commons.jmx.MBeanServerHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class StatisticsHolder {

	private static final Logger LOGGER = LoggerFactory.getLogger(StatisticsHolder.class);

	private static final StatisticsHolder INSTANCE = new StatisticsHolder();

	private final Map<String, Counter> counters = new ConcurrentHashMap<String, Counter>();
	private final Map<String, Timer> timers = new ConcurrentHashMap<String, Timer>();
	private final Map<String, Accumulator> accumulators = new ConcurrentHashMap<String, Accumulator>();

	private final Mutex countersMutex = new Mutex();
	private final Mutex timersMutex = new Mutex();
	private final Mutex accumulatorsMutex = new Mutex();

	static StatisticsHolder getInstance() {
		return INSTANCE;
	}

	Counter getCounter(final String name) {
		Counter counter = null;
		synchronized (this.countersMutex) {
			LOGGER.debug("Get counter {}", name);
			// A null name makes the concurrent map throw NullPointerException here.
			counter = this.counters.get(name);
			if (counter == null) {
				counter = new Counter(name);
				this.counters.put(name, counter);
				// Registration happens while the mutex is held, so a second thread asking for the
				// same name waits and then finds this instance in the map.
				MBeanServerHelper
						.getInstance()
						.registerMBean(counter,
								"addc:Type=Statistics,SubType=Counter,id=" + name);
			}
		}
		return counter;
	}

	Set<String> getCounterKeys() {
		Set<String> keys;
		synchronized (this.countersMutex) {
			// The keys are copied under the mutex, so the caller gets a snapshot it may change
			// freely, unaffected by later creations or a reset.
			keys = new HashSet<String>(this.counters.keySet());
		}
		return keys;
	}

	Timer getTimer(final String name) {
		Timer timer = null;
		synchronized (this.timersMutex) {
			LOGGER.debug("Get timer {}", name);
			timer = this.timers.get(name);
			if (timer == null) {
				timer = new Timer(name);
				this.timers.put(name, timer);
				MBeanServerHelper
						.getInstance()
						.registerMBean(timer,
								"addc:Type=Statistics,SubType=Timer,id=" + name);
			}
		}
		return timer;
	}

	Set<String> getTimerKeys() {
		Set<String> keys;
		synchronized (this.timersMutex) {
			keys = new HashSet<String>(this.timers.keySet());
		}
		return keys;
	}

	Accumulator getAccumulator(final String name) {
		Accumulator accumulator = null;
		synchronized (this.accumulatorsMutex) {
			LOGGER.debug("Get accumulator {}", name);
			accumulator = this.accumulators.get(name);
			if (accumulator == null) {
				accumulator = new Accumulator(name);
				this.accumulators.put(name, accumulator);
				MBeanServerHelper.getInstance().registerMBean(accumulator,
						"addc:Type=Statistics,SubType=Accumulator,id=" + name);
			}
		}
		return accumulator;
	}

	Set<String> getAccumulatorKeys() {
		Set<String> keys;
		synchronized (this.accumulatorsMutex) {
			keys = new HashSet<String>(this.accumulators.keySet());
		}
		return keys;
	}

	void reset() {

		LOGGER.info("Clear statistics bject and MBeans");

		final MBeanServerHelper mbsh = MBeanServerHelper.getInstance();

		// Each kind is unregistered and cleared under its own mutex in turn, so a request for that
		// kind waits until its map is empty. Objects that callers still hold are detached, not
		// zeroed.
		synchronized (this.countersMutex) {
			for (final Counter counter : this.counters.values()) {
				mbsh.unregisterMBean(counter);
			}
			this.counters.clear();
		}

		synchronized (this.timersMutex) {
			for (final Timer timer : this.timers.values()) {
				mbsh.unregisterMBean(timer);
			}
			this.timers.clear();
		}

		synchronized (this.accumulatorsMutex) {
			for (final Accumulator accumulator : this.accumulators.values()) {
				mbsh.unregisterMBean(accumulator);
			}
			this.accumulators.clear();
		}
	}

	private StatisticsHolder() {
	}

}
