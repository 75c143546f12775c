/*
 * Tracks live workers: each is added when started, removes itself when its run ends, and the list
 * is used at shutdown.
 */
package com.gallatix.commons.acceptor;

import java.io.Serializable;
import java.util.List;

/***
 * Keeps track of the available workers
 */
public interface WorkerManager<T extends Serializable> {

	public void addWorker(final Worker<T> worker);

	public void removeWorker(final Worker<T> worker);

	public List<Worker<T>> getAvailableWorkers();
}
