package com.gallatix.commons.alerts;

import com.gallatix.commons.Constants;
import com.gallatix.commons.i18n.Translator;

/**
 * Abstract Notifier implementations that provides the common notification services.
 * The notification interface provides a generic set of methods that hide the technologies 
 * used to notify operators in case of alerts being raised by the application.
 * Concrete implementations exist for SMTP (e-mail notifications), SMS (cellphone text
 * messages), SNMP (monitoring system messages) and logging.
 *
 * @see Alert
 */
public abstract class Notifier {

	/**
	 * Platform line separator, so formatted alerts use the host's line endings.
	 */
	static final CharSequence NEW_LINE_STRING = System.getProperty("line.separator");

	private String appId;
	private String runningHost;
	
	protected NotificationTexts notificationTexts;

	/**
	 * Leaves appId, host and notificationTexts unset. notificationTexts must be assigned before
	 * formatAlertText is called.
	 */
	public Notifier() {
	}
	
	protected Notifier(String appId, NotificationTexts notificationTexts) {
		if (notificationTexts == null) {
			throw new NullPointerException("Cannot have null notification texts object");
		}
		this.appId = appId;
		this.notificationTexts = notificationTexts;
		// Captured once at construction.
		this.runningHost = Constants.localHostFullName;
	}

	/**
	 * Notify the alert.
	 * 
	 * @param notification the alert to notify
	 * @param translator the Translator to use
	 * @return 0 if success and 1 if failure
	 */
	public abstract int notifyAlert(Alert notification, Translator translator);

	public String getRunningHost() {
		return runningHost;
	}

	public String getApplicationId() {
		return appId;
	}

	public void setApplicationId(String appId) {
		this.appId = appId;
	}


	/**
	 * To format the alert text by populating it with properties of alert and notifier.
	 * @param alert the alert to format
	 * @param translator the Translator to use, may be null
	 * @return the formatted alert text
	 */
	public String formatAlertText(Alert alert, Translator translator) {
		// Fixed line order: timestamp, severity, host, application id, optional source ids, then
		// content. There is no trailing line separator.
		StringBuffer text = new StringBuffer(notificationTexts.getTimestampTitle(translator) + alert.getTimestamp());
		text.append(NEW_LINE_STRING);
		text.append(notificationTexts.getSeverityTitle(translator)).append(alert.getLevel());
		text.append(NEW_LINE_STRING);

		text.append(notificationTexts.getFromHostTitle(translator)).append(runningHost);
		text.append(NEW_LINE_STRING);
		
		text.append(notificationTexts.getAppIdTitle(translator)).append(appId);
		text.append(NEW_LINE_STRING);

		// The source ids line is omitted when the set is null or empty.
		if (alert.getSourceIds() != null && !alert.getSourceIds().isEmpty()) {
			text.append(notificationTexts.getSourceIdsTitle(translator)).append(alert.getSourceIds());
			text.append(NEW_LINE_STRING);
		}

		text.append(notificationTexts.getContentTitle(translator)).append(alert.getMessage(translator));
		return text.toString();
	}

}
