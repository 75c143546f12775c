package com.gallatix.commons.cache;

import com.gallatix.commons.Mutex;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a cache that can be flushed by timed events
 * 
 * 
 */
public abstract class FlushableCache<K,V> implements Flushable {
	private static final Logger LOGGER = LoggerFactory.getLogger(FlushableCache.class);

	/**
	 * Holds all the cached objects. 
	 */
	private final Map<K, TimedObject<V>> cache;

	/**
	 * Listeners to the events from the cache 
	 */
	private final List<FlushableListener<K>> listeners;
	
	/**
	 * The time that an object is kept alive
	 */
	private final long leaseTime;

	/**
	 * The flag indicatig if the object should be kept alive on the get method
	 */
	private final boolean keepAlive;

	/**
	 * The timer used to clear the cache
	 */
	private final Timer clearTimer;
	
	/**
	 * The locking object
	 */
	protected Mutex lock = new Mutex();
	
	/**
	 * The constructor. 
	 * 
	 * @param reqLeaseTime The time for which we need to keep the cached object.
	 * @param timerCheckPeriod The period between checks of the cache
	 * @param keepAlive true if the lease time should be reset when an item is got from the cache (and it is still valid) 
	 */
	protected FlushableCache(long reqLeaseTime, long timerCheckPeriod, boolean keepAlive) {
		cache = new ConcurrentHashMap<K, TimedObject<V>>();
		if (reqLeaseTime <= 0) {
			throw new IllegalArgumentException("The requested lease time must be a positive integer");
		}
		if (timerCheckPeriod <= 0) {
			throw new IllegalArgumentException("The period between checks of the cache must be a positive integer");
		}
		leaseTime   = reqLeaseTime;
		this.keepAlive = keepAlive;
		listeners = new ArrayList<FlushableListener<K>>();
		clearTimer = new Timer();
		// Scheduled only after both checks pass, so bad arguments never start a timer thread.
		// First sweep comes after one period, then every period.
		clearTimer.schedule(new CacheTimerTask<V>(this), timerCheckPeriod, timerCheckPeriod);
	}

	/**
	 * Add a listener to the flush events
	 * @param listener the listener to add
	 */
	public void addListener(FlushableListener<K> listener) {
		synchronized (lock) {
			getListeners().add(listener);
		}
	}

	/**
	 * Remove the listener to the flush events
	 * @param listener the listener to remove
	 */
	public void removeListener(FlushableListener<K> listener) {
		synchronized (lock) {
			getListeners().remove(listener);
		}
	}

	/**
	 * Puts the given object in the cache.  
	 * 
	 * @param key the key to identify the object
	 * @param object The actual object.
	 */
	public void put(K key, V object) {
		synchronized (lock) {
			// Overwriting a key starts a fresh lease for the new object.
			cache.put(key, new TimedObject<V>(leaseTime, object));
		}
	}

	
	/**
	 * Get the list of keys in the cache.
	 * @return The keys list.
	 */
	public List<K> getKeys() {
		List<K> keys = new ArrayList<K>();
		synchronized (lock) {
			// Includes expired keys the timer has not yet swept, unlike getObjects.
			for (K key : cache.keySet()) {
				keys.add(key);
			}
		}
		return keys;
	}

	
	/**
	 * Get the list of objects in the cache.
	 * @return The list.
	 */
	public List<V> getObjects() {
		List<V> objects = new ArrayList<V>();
		synchronized (lock) {
			for (TimedObject<V> to : cache.values()) {
				if (!to.isExpired()) {
					objects.add(to.getObject());
				}
			}
		}
		return objects;
	}

	/**
	 * Check if the requested key is in the cache.
	 * @param key The key of the requested object.
	 * @return True if the object is in the cache, false otherwise.
	 */
	public boolean containsKey(K key) {
		boolean ret;
		synchronized (lock) {
			// True for expired entries until a sweep or get removes them.
			ret = cache.containsKey(key);
		}
		return ret;
	}
	

	/**
	 * Get the requested object from the cache.
	 * @param key The key of the requested object.
	 * @return The requested object if found, null if it is not there.
	 */
	public V get(K key) {
		V object   = null;
		synchronized (lock) {
			TimedObject<V> to = cache.get(key);
			if (to != null) {
				if (to.isExpired()) {
					// Expired entries removed here are not reported to listeners; only the timer
					// sweep fires events.
					cache.remove(key);
				} else {
					if (keepAlive) {
						// Only a successful read restarts the lease; expired entries are not
						// revived.
						to.touch();
					}
					object = to.getObject();
				}
			}
		}
		return object;
	}

	/**
	 * Remove the object with the given key from the cache
	 * @param key The key of the object to remove.
	 * @return The removed object if found, null if it is not there.
	 */
	public V remove(K key) {
		V object   = null;
		synchronized (lock) {
			TimedObject<V> to = cache.remove(key);
			if (to != null) {
				object = to.getObject();
			}
		}
		return object;
	}

	/**
	 * Check to see if the cache is empty
	 * @return true if the cache is empty
	 */
	public boolean isEmpty() {
		boolean ret;
		synchronized (lock) {
			ret = cache.isEmpty();
		}
		return ret;
	}
	
	/**
	 * @return the size of the cache
	 */
	public int size() {
		int ret;
		synchronized (lock) {
			ret = cache.size();
		}
		return ret;
	}
	
	/**
	 * Remove all items from the cache
	 */
	public void clear() {
		synchronized (lock) {
			LOGGER.debug("Clearing the cache");
			cache.clear();
		}
	}

	/**
	 * Check if the timed object has expired 
	 * @param timedObject the timed object to check
	 * @return true if the object has expired
	 */
	protected boolean hasExpired(TimedObject<V> timedObject) {
		// Only the timer sweep uses this; get and getObjects call isExpired directly.
		return timedObject.isExpired();
	}

	/**
	 * This method removes all of the expired timed objects from the map and
	 * notifies the listeners of the removed keys
	 */
	@Override
	public void clearTimedOutObjects() {
		synchronized (lock) {
			LOGGER.debug("Clearing timed objects");
			// Keys are gathered first because the same list becomes the event payload.
			List<K> toRemove = new LinkedList<K>();
			for (Map.Entry<K, TimedObject<V>> entry : cache.entrySet()) {
				if (hasExpired(entry.getValue())) {
					toRemove.add(entry.getKey());
				}
			}
			for (K key : toRemove) {
				cache.remove(key);
			}
			// Fired every sweep, even with an empty list. Listeners run under the lock and block
			// all cache calls until they return; adding or removing a listener from the callback
			// takes effect from the next sweep.
			FlushEvent<K> event = new FlushEvent<K>(toRemove);
			for (FlushableListener<K> listener : new ArrayList<FlushableListener<K>>(getListeners())) {
				listener.objectsFlushed(event);
			}
		}
	}

	/**
	 * @return the cache
	 */
	public Map<K, TimedObject<V>> getCache() {
		// Returns the live map; changes through it bypass the lock.
		return cache;
	}

	/**
	 * @return the listeners
	 */
	public List<FlushableListener<K>> getListeners() {
		return listeners;
	}

	/**
	 * Stop the timer and clear the cache and listeners
	 */
	public void destroy() {
		LOGGER.info("Destroy the cache");
		synchronized (lock) {
			listeners.clear();
		}
		clear();
		// Stops later sweeps; a sweep already running still completes.
		clearTimer.cancel();
	}

}
