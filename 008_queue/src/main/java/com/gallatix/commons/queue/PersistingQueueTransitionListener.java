/*
 * Declares callbacks for a put, a drop that receives the dropped element, and shutdown.
 */
package com.gallatix.commons.queue;

public interface PersistingQueueTransitionListener<E> {
	
	void onPut();
	void onDrop(E element);
	void onShutdown();

}
