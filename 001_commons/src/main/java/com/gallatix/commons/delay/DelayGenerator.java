package com.gallatix.commons.delay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class DelayGenerator. Ideally the DelayGenerator should be a singlton to
 * make sure every one has to get the delay from common source. This common
 * source will make DelayGenerator return delays in ascending order i.e {1, 2,
 * 4, 8...}
 */
public class DelayGenerator {
	private static final long[] DELAYS = new long[] { 1000, 2000, 4000, 8000, 16000,
			32000 };

	private static final Logger LOGGER = LoggerFactory.getLogger(DelayGenerator.class);

	private final List<Long> communicationDelays = new ArrayList<>();

	private Iterator<Long> delayIterator;

	private long currentDelay;

	public DelayGenerator() {
		for (final long delay : DELAYS) {
			communicationDelays.add(delay);
		}

		LOGGER.info("Initialized delay generator.");
	}

	/**
	 * Gets the delay. Once the delay is set,
	 * corresponding delay has to be taken for waiting or other purpose. After
	 * the wait, it is expected that {@link #getDelay()} is called to increase
	 * the delay time for next wait time.Basically this method when called,returns
	 * the next delay. Once all delays are used up, the last delay is returned.
	 * @return the delay
	 */
	public long getDelay() {
		// The list's monitor guards the iterator and currentDelay, so concurrent callers advance
		// through one shared sequence. reset() takes the same lock.
		synchronized (communicationDelays) {
			if (delayIterator == null) {
				delayIterator = communicationDelays.iterator();
			}

			// Once the six delays are used up, currentDelay keeps its last value, so every later
			// call returns 32000 until reset() is called.
			if (delayIterator.hasNext()) {
				currentDelay = delayIterator.next();
				LOGGER.debug("delay {} milli seconds.", currentDelay);
			}
		}

		return currentDelay;
	}

	/**
	 * Reset.This method resets the delay list so that fresh cycle of delays can
	 * be sought again.This method effectively resets the list so that next call
	 * to {@link #getDelay()} will return first element of the delay list.
	 */
	public void reset() {
		synchronized (communicationDelays) {
			// A null iterator makes the next getDelay() start again from the first delay, 1000.
			delayIterator = null;
		}
	}
}
