/*
 * Transition listener whose three callbacks do nothing, for tests that only need a registered
 * listener.
 */
package com.gallatix.commons.queue14;

import java.io.Serializable;

public class MockPersistingQueueListener implements PersistingQueueTransitionListener {

	public void onDrop(Serializable payload) {
	}

	public void onPut() {
	}

	public void onShutdown() {
	}

}
