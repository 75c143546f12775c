/*
 * Runs one thread per accepted connection that reads serialized objects from the socket and offers
 * each to the shared queue, sleeping for a DelayGenerator delay and retrying while the queue
 * refuses it. The loop ends on the shutdown flag, end of stream or any read error; the thread then
 * closes its socket and calls removeWorker on its manager. shutdown() is the external stop path:
 * it sets the flag, closes the socket to unblock the read, and waits for the thread to finish.
 */
package com.gallatix.commons.acceptor;

import com.gallatix.commons.delay.DelayGenerator;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads Objects from an incoming socket and put them in a {@link LinkedBlockingQueue}.
 */
public class Worker<T extends Serializable> extends Thread {
	private static long threadCount = 0;
	private static final Logger LOGGER = LoggerFactory.getLogger(Worker.class);
	private final Socket socket;
	private final WorkerManager<T> manager;
	private final LinkedBlockingQueue<T> queue;
	private final DelayGenerator delayGenerator;
	private volatile boolean shutdown;

	/**
	 * Constructor for {@link Worker}
	 * 
	 * @param socket
	 * @param manager
	 * @param queue
	 */
	public Worker(final Socket socket, final WorkerManager<T> manager,
			final LinkedBlockingQueue<T> queue) {
		// Names run Worker-1, Worker-2 and so on, because the shared counter is pre-incremented
		// before use.
		super("Worker-" + getNextCounter());
		this.socket = socket;
		this.manager = manager;
		this.queue = queue;
		this.delayGenerator = new DelayGenerator();
	}

	private static long getNextCounter() {
		return ++threadCount;
	}

	@Override
	public void run() {

		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(this.socket.getInputStream());
		} catch (IOException e) {
			LOGGER.error("Error getting socket stream", e);
			this.shutdown = true;
		}

		while (!this.shutdown) {
			try {
				@SuppressWarnings("unchecked")
				final T event = (T) ois.readObject();
				// If shutdown is set while waiting for space, the event already read is dropped
				// and the outer loop then exits.
				while (!this.shutdown && !this.queue.offer(event)) {
					try {
						Thread.sleep(this.delayGenerator.getDelay());
					} catch (InterruptedException e1) {
						LOGGER.debug("Interrupted", e1);
					}
				}
				this.delayGenerator.reset();
			} catch (EOFException e) {
				LOGGER.info("Connection closed by peer...");
				this.shutdown = true;
			} catch (IOException | ClassNotFoundException e) {
				LOGGER.error("Error reading socket", e);
				this.shutdown = true;
			}

		}

		if (!this.socket.isClosed()) {
			try {
				this.socket.close();
			} catch (IOException e) {
				LOGGER.debug("Error closing socket", e);
			}
		}

		this.manager.removeWorker(this);
	}

	/**
	 * Stop execution and tear down connection
	 */
	public void shutdown() {
		this.shutdown = true;
		try {
			// Closing the socket makes a blocked readObject fail with an IOException, which ends
			// the loop in run; join then waits until run has also called removeWorker.
			this.socket.close();
		} catch (IOException e) {
			LOGGER.warn("Error closing socket", e);
		}
		try {
			join();
		} catch (InterruptedException e) {
			LOGGER.debug("", e);
		}
	}
}
