package com.gallatix.commons.queue;

/**
 * Listens for the change of state of a {@link com.gallatix.commons.queue.PersistingQueue}.
 * 
 * Changes include:
 * 	- The queue is approaching its empty or full state.
 * 
 */
public interface PersistingQueueStateListener {
	
	/**
	 * These signal that a limit is near, not that it has been reached.
	 */
	public void onGettingFull();
	public void onGettingEmpty();
}
