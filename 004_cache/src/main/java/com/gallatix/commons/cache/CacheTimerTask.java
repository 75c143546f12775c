package com.gallatix.commons.cache;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A timer task to clear the timed objects from the cache
 * 
 * 
 */
public class CacheTimerTask<T> extends TimerTask {

	private static final Logger LOGGER = LoggerFactory.getLogger(CacheTimerTask.class);

	/**
	 * The cache that this task will be operating over
	 */
	private final Flushable cache;
	
	/**
	 * Create the timer task for the cache
	 * @param cache the cache to perform the task operations on
	 */
	public CacheTimerTask(Flushable cache) {
		this.cache = cache;
	} 
	
	/**
	 * This method is called periodically when the timer expires
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		// Runs on the Timer thread; an exception escaping here would end that thread, so no later
		// sweeps would happen.
		try {
			cache.clearTimedOutObjects();
		} catch (RuntimeException e) {
			LOGGER.error("Failed to clear the timed out objects", e);
		}
	}

}
