package com.gallatix.commons.cache;

/**
 * A cache to hold objects, keyed by String.
 * Each object in the cache has an associated time for which is can be held in the cache.
 * The object is not kept alive by being passed from within the cache.
 * 
 * 
 */
@SuppressWarnings("PMD.CommentRequired")
public class ExpiringCache<T> extends FlushableCache<String, T> {

    public ExpiringCache(long lifeTime, long timerCheckPeriod) {
        // keepAlive false: reads never extend the lease, so each entry expires lifeTime after its
        // put.
        super(lifeTime, timerCheckPeriod, false);
    }

}
