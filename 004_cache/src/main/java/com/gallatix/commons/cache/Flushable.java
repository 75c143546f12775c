package com.gallatix.commons.cache;

/**
 * Represents an item that can be flushed 
 * 
 */
public interface Flushable {
	
	/**
	 * This method should be called in order to flush the time out objects from the cache
	 */
	public void clearTimedOutObjects();
	
}
