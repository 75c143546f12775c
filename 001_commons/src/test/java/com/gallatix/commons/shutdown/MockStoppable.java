/*
 * Records whether shutdown was called, in a volatile flag so another thread sees the update.
 */
package com.gallatix.commons.shutdown;

public class MockStoppable implements Stoppable {

	private volatile boolean shutdown;

	public void shutdown() { shutdown = true; }

	public boolean isShutdown() { return shutdown; }
	
}
