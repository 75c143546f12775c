package com.gallatix.commons.alerts;

import com.gallatix.commons.i18n.Translator;

/**
 * StateTransitionNotifier is a simple utility for notifying on/off transitions, for instance for system overload or
 * resource shortage.
 *
 */
public class StateTransitionNotifier {

	private final Notifier notifier;
	private final Alert onAlert;
	private final Alert offAlert;

	/**
	 * The state starts "off"; a switch to the state already held sends nothing.
	 */
	private boolean on;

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
		// The notifier's success code is discarded.
		if (!on) {
			on = true;
			notifier.notifyAlert(onAlert, translator);
		}
	}

	/**
	 * Switch the state to "off".
	 *
	 * @param translator
	 *            a translator
	 */
	public void switchOff(Translator translator) {
		// As with switchOn, the notifier's result is discarded.
		if (on) {
			on = false;
			notifier.notifyAlert(offAlert, translator);
		}
	}
}
