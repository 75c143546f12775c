package com.gallatix.commons.acceptor;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listen on a TCP socket for incoming connections. For each connection, it start a new 
 * worker thread which is responsible of reading objects and put them in a 
 * {@link LinkedBlockingQueue}.
 * 
 */
public abstract class SocketAcceptor<T extends Serializable> extends Thread implements
		WorkerManager<T> {

	private static final Logger LOGGER = LoggerFactory.getLogger(SocketAcceptor.class);
	private final LinkedBlockingQueue<T> queue;
	private final List<Worker<T>> workers = new LinkedList<Worker<T>>();
	private ServerSocket socket;
	private volatile boolean shutdown;
	private static final int SO_TIMEOUT = 3000;
	private int soTimeout = SO_TIMEOUT;

	/**
	 * Constructor for this class
	 * 
	 * @param queue
	 *            an {@link LinkedBlockingQueue}
	 */
	protected SocketAcceptor(final String threadName, final LinkedBlockingQueue<T> queue) {
		super(threadName);
		this.queue = queue;
	}

	@Override
	public void run() {
		LOGGER.info("Starts...");

		try {
			this.socket.setSoTimeout(soTimeout);
		} catch (SocketException e) {
			// continue with infinite so timeout
			LOGGER.error("Failed to set SO TIMEOUT", e);
		}

		while (!shutdown) {
			try {
				Socket s = this.socket.accept();
				LOGGER.info("Accepted connection from {}", s.getRemoteSocketAddress());
				Worker<T> worker = new Worker<T>(s, this, this.queue);
				worker.start();
				this.addWorker(worker);
			} catch (SocketTimeoutException e) {
				LOGGER.debug("Error accepting connection", e);
			} catch (IOException e) {
				LOGGER.error("Error accepting connection", e);
			}

		}

		LOGGER.info("Terminates...");
	}

	/**
	 * Close socket and stop all the workers
	 */
	public void stopListener() {
		this.shutdown = true;
		if (!socket.isClosed()) {
			try {
				this.socket.close();
			} catch (IOException e) {
				LOGGER.warn("Error closing listen socket", e);
			}
		}
		try {
			join(SO_TIMEOUT);
		} catch (InterruptedException e) {
			LOGGER.debug("", e);
		}
		for (Worker<T> worker : getAvailableWorkers()) {
			worker.shutdown();
		}
	}
	
	/**
	 * Set the socket to listen on
	 * 
	 * @param newSoket
	 */
	protected void setSocket(final ServerSocket newSoket) {
		this.socket = newSoket;
	}
	
	/**
	 * Add a worker to the worker list.
	 * 
	 * @param worker
	 */
	@Override
	public void addWorker(final Worker<T> worker) {
		this.workers.add(worker);
	}

	/**
	 * Remove a worker from the workers' list
	 * 
	 * @param worker
	 */
	@Override
	public void removeWorker(final Worker<T> worker) {
		LOGGER.info("Worker {} has terminated", worker.getName());
		this.workers.remove(worker);
	}

	@Override
	public List<Worker<T>> getAvailableWorkers() {
		return new LinkedList<Worker<T>>(this.workers);
	}

	/**
	 * Get the current SO_TIMEOUT
	 * 
	 * @return as milliseconds
	 */
	public int getSoTimeout() {
		return this.soTimeout;
	}

	/**
	 * Set the SO_TIMEOUT
	 * 
	 * @param newTimeout
	 *            in milliseconds
	 */
	public void setSoTimeout(final int newTimeout) {
		this.soTimeout = newTimeout;
	}
}
