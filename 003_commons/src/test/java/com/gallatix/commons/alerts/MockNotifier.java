package com.gallatix.commons.alerts;

import com.gallatix.commons.i18n.Translator;

/**
 * This is a notifier that simply collects the last call made to it, the number of start/stop alerts and regular alert. 
 */
public class MockNotifier extends Notifier {

	/**
	 * Matching is by equals, so any type with the same pattern and INFO level counts as a start or
	 * stop.
	 */
	public static final AlertType startType = new AlertType ("has been started", Level.INFO);
	public static final AlertType stopType = new AlertType ("has been stopped", Level.INFO);
	
	private Alert lastAlert;
	private int startStopCount;
	private int alertCount;
	
	public MockNotifier(String appId) {
		super(appId, new DefaultNotificationTexts());		
	}

	/**
	 * Implements {@link Notifier#notifyAlert(Alert, Translator)}
	 */
	@Override
	public int notifyAlert(Alert alert, Translator trans) {
		
		this.lastAlert = alert;
		
		// The alert and its type must not be null.
		if (alert.getAlertType().equals(startType) || alert.getAlertType().equals(stopType)) {
			startStopCount++;
		} else {
		
			alertCount++;
		}
		
		// Always reports 0, whatever the alert.
		return 0;
	}

	public Alert getLastAlert() {
		return lastAlert;
	}

	public int getStartStopCount() {
		return startStopCount;
	}

	public int getAlertCount() {
		return alertCount;
	}	
}
