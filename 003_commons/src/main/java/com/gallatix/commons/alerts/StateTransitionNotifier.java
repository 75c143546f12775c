package com.gallatix.commons.alerts;

import com.gallatix.commons.i18n.Translator;

/**
 * StateTransitionNotifier is a simple utility for notifying on/off transitions, for instance for system overload or
 * resource shortage.
 *
 */
public class StateTransitionNotifier {

	/**
	 * No on/off state is kept, so this class never suppresses a repeated transition.
	 */
	private final Notifier notifier;
	private final Alert onAlert;
	private final Alert offAlert;

	/**
	 * Constructs a {@code StateTransitionNotifier}.
	 *
	 * @param notifier
	 *            the notifier to use
	 * @param onAlert
	 *            the "on" alert
	 * @param offAlert
	 *            the "off" alert
	 */
	public StateTransitionNotifier(Notifier notifier, Alert onAlert, Alert offAlert) {
		this.notifier = notifier;
		this.onAlert = onAlert;
		this.offAlert = offAlert;
	}

	/**
	 * Switch the state to "on".
	 *
	 * @param translator
	 *            a translator
	 */
	public void switchOn(Translator translator) {
		// Each call sends the alert again, and the notifier's success code is discarded.
		notifier.notifyAlert(onAlert, translator);
	}

	/**
	 * Switch the state to "off".
	 *
	 * @param translator
	 *            a translator
	 */
	public void switchOff(Translator translator) {
		// As with switchOn, the notifier's result is discarded.
		notifier.notifyAlert(offAlert, translator);
	}
}
