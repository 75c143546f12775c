package com.gallatix.commons.alerts;

import com.gallatix.commons.alerts.sms.AbstractSmsSender;

import java.util.List;

/**
 * Mock version of an sms sender to help with testing.
 */
public class MockSmsSender extends AbstractSmsSender {
		
	private boolean initialised;
	private boolean failOnSend;
	private int messageCount;
	/**
	 * Static, so it applies to every instance, including ones the test never holds; it stays set
	 * until reset.
	 */
	private static boolean failOnInit;

	@Override
	public void initialize(String sid, String token) throws NotificationException {
		
		if (failOnInit) throw new NotificationException("Forced failure");
		
		initialised = true;
	}

	@Override
	public void sendSMS(String fromNumber, List<String> toNumbers, String messageBody) throws NotificationException {
		
		// A send succeeds only after a successful initialize.
		if (!initialised) throw new NotificationException("Sender not initialised");
		if (failOnSend) throw new NotificationException("Test set to fail");
		
		// Counts only sends that did not throw.
		messageCount++;
	}
	
	/** Sets the failOnSend flag */
	void setFailOnSend (boolean value) {
		failOnSend = value;
	}
	
	/** Sets the failOnInit flag */
	static void setFailOnInit (boolean value) {
		failOnInit = value;
	}

	/** @return the messageCount */
	int getMessageCount() {
		return messageCount;
	}
}
