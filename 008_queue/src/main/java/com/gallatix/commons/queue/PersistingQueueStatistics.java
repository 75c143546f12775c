/*
 * Declares per-item callbacks for creation, dropping and persistence reads and writes, plus a text
 * summary and a JMX ObjectName.
 */
package com.gallatix.commons.queue;

import javax.management.ObjectName;

public interface PersistingQueueStatistics<T> {
	
	public void itemCreated(T item);
	
	public void itemDropped(T item);
	public void itemReadFromPersistence(T item);
	public void itemWrittenToPersistence(T item);
	
	public String getQueueStatistics();
	
	public ObjectName getObjectName();
	
}
