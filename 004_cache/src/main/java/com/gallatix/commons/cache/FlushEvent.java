package com.gallatix.commons.cache;

import java.util.List;

/**
 * Represents an event describing cache objects have been flushed 
 *
 */
public class FlushEvent<T> {

	/**
	 * The keys of the objects that have been flushed
	 */
	private final List<T> flushedObjects;

	/**
	 * Create the flush event
	 * @param flushedObjects the keys of the objects that have been flushed
	 */
	public FlushEvent(List<T> flushedObjects) {
		// Stored without copying; the cache passes its list of removed keys, which is empty when
		// nothing expired.
		this.flushedObjects = flushedObjects;
	}

	/**
	 * @return the flushedObjects
	 */
	public List<T> getFlushedObjects() {
		return flushedObjects;
	} 
	
}
