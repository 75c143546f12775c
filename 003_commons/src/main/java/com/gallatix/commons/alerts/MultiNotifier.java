package com.gallatix.commons.alerts;

import com.gallatix.commons.i18n.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A composite Notifier that delegates to a list of other pluggable Notifier implementations
 * to send notifications via different mechanisms (SMS, SMTP, SNMP, loggers, etc.)
 */
public class MultiNotifier extends Notifier {

	/**
	 * This is a synchronized list. Iterating it must hold its lock, as done below, and callers of
	 * getNotifiers must do the same.
	 */
	private final List<Notifier> notifiers = Collections.synchronizedList(new ArrayList<Notifier>());

	/**
	 * Creates a MultiNotifier without any notifiers; they can be added through getNotifiers.
	 */
	public MultiNotifier() {
	}

	/**
	 * Will add a default LoggingNotifier.
	 * @param appId the ID of the application running this notifier
	 * @param notificationTexts the texts for notifications
	 */
	public MultiNotifier(String appId, NotificationTexts notificationTexts) {
		super(appId, notificationTexts);
		notifiers.add(new LoggingNotifier(appId, notificationTexts));
	}

	/**
	 * Generates a MultiNotifier. The list of notifiers must contain all the Notifiers that will receive
	 * notifications, including a LoggingNotifier if required.
	 * @param appId the ID of the application running this notifier
	 * @param notificationTexts the texts for notifications
	 * @param activeNotifiers the list of active Notifiers. Can be empty but cannot be null.
	 */
	public MultiNotifier(String appId, NotificationTexts notificationTexts, List<Notifier> activeNotifiers) {
		super(appId, notificationTexts);
		// Copies the elements, so later changes to the caller's list have no effect. A null list
		// throws NullPointerException.
		this.notifiers.addAll(activeNotifiers);
	}

	@Override
	public int notifyAlert(Alert notification, Translator translator) {
		int result = 0;
		synchronized (notifiers) {
			for (Notifier notifier : notifiers) {
				// Each notifier returns 0 or 1, so the total counts failed notifiers and 0 means
				// all succeeded.
				result += notifier.notifyAlert(notification, translator);
			}
		}
		return result;
	}
	
	/**
	 * Set the email addresses that the SMTP notifiers alert incidents to,
	 * replacing their existing addresses.
	 *
	 * @param alertTo the To addresses for emails alerts defined as a 
	 * String, with multiple addresses being separated by commas, e.g. 
	 * "to1@mail.example,to2@mail.example"
	 * @throws NotificationException if an SMTP notifier rejects the addresses
	 */
	public void setAlertTo(String alertTo) throws NotificationException {
		// Holding the lock stops notifiers being added or removed during the update. An exception
		// from one SMTP notifier skips the rest.
		synchronized (notifiers) {
			for (Notifier notifier : notifiers) {
				if (notifier instanceof SMTPNotifier) {
					((SMTPNotifier) notifier).setMailTo(alertTo);
				}
			}
		}
	}
	
	/**
	 * Add email addresses to those that the SMTP notifiers alert incidents to.
	 */
	public void addAlertTo(String alertTo) throws NotificationException {
		synchronized (notifiers) {
			for (Notifier notifier : notifiers) {
				if (notifier instanceof SMTPNotifier) {
					((SMTPNotifier) notifier).addMailTo(alertTo);
				}
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so additions take part in the next alert.
	 */
	public List<Notifier> getNotifiers() {
		return notifiers;
	}

}
