package com.gallatix.commons.alerts;

/**
 * Thrown when a notifier or an SMS sender cannot be set up, or an SMS cannot be sent. The message
 * is kept exactly as given.
 */
public class NotificationException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotificationException(String message) {
		super(message);
	}

	public NotificationException(String message, Throwable cause) {
		super(message, cause);
	}
}
