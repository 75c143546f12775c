/*
 * Reader listener that records whether any dispatcher error was reported and counts process
 * callbacks, so tests can poll them afterwards.
 */
package com.gallatix.commons.queue14;

public class MockReaderListener implements PersistingQueueReaderListener {

	private boolean dispatcherError;
	private int count;

	public void onDispatcherError(Exception e) {
		dispatcherError = true;

	}

	public void onProcess(boolean lostConnection, Exception excep) {
		count++;
	}

	/**
	 * @return Returns the dispatcherError.
	 */
	public boolean isDispatcherError() {
		return dispatcherError;
	}

	public int getCount() {
		return count;
	}

}
