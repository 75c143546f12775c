package com.gallatix.commons.cache;

/**
 * A cache to hold objects, keyed by String
 * Each object in the cache has an associated time for which is can be held in the cache.
 * The object is kept alive by being passed from within the cache.
 * 
 * This cache must be destroyed when it is no longer required or the timer being used to 
 * remove items will not be stopped.
 * 
 *
 */
@SuppressWarnings("PMD.CommentRequired")
public class TimedCache<T> extends FlushableCache<String, T> {

	public TimedCache(long lifeTime, long timerCheckPeriod) {
		// keepAlive true: each successful get restarts the lease, so entries read more often than
		// lifeTime never expire.
		super(lifeTime, timerCheckPeriod, true);
	}

}
