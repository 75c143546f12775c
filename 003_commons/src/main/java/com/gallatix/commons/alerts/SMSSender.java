package com.gallatix.commons.alerts;

import java.util.List;

/**
 * An interface to implement in order to define a SMS sender.
 */
public interface SMSSender {
	
	/**
	 * Initialize the sender.
	 * 
	 * @param accountSid the account SID, to get from the provider
	 * @param authToken the authentication token, to get from the provider
	 * @throws NotificationException if initialization fails
	 */
	void initialize(String accountSid, String authToken) throws NotificationException;

	/**
	 * Send a SMS.
	 *
	 * @param fromNumber the SMS "From" number
	 * @param toNumbers the SMS "To" numbers
	 * @param messageBody the content of the SMS message
	 * @throws NotificationException if the SMS can't be sent
	 */
	void sendSMS(String fromNumber, List<String> toNumbers, String messageBody) throws NotificationException;

}
