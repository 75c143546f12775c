package com.gallatix.commons.cache;

/**
 * Interface for listening to when the cache flushes
 * 
 *
 */
public interface FlushableListener<T> {

	/**
	 * Called when the cache flushes
	 * @param event the event to handle 
	 */
	public void objectsFlushed(FlushEvent<T> event);
}
