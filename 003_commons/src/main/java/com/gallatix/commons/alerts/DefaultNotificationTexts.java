/*
 * Supplies the heading labels and the one-line SMS text used when alerts are turned into
 * notification messages. Each label constant is wrapped in I18nText.markKey, and every title
 * getter passes it through getTranslation, so the same text serves as both the default output and
 * the translation key. getSmsMessage combines the alert's own message with application, host,
 * source ids, timestamp and level.
 */
package com.gallatix.commons.alerts;

import com.gallatix.commons.i18n.I18nText;
import com.gallatix.commons.i18n.Translator;

import java.text.MessageFormat;

public class DefaultNotificationTexts implements NotificationTexts {

	private final static String ALERT_CONTENT_TEXT = I18nText.markKey("Alert content   : ");
	private final static String ALERT_FROM_HOST_TEXT = I18nText.markKey("From host       : ");
	private final static String ALERT_SEVERITY_TEXT = I18nText.markKey("Alert severity  : ");
	private final static String ALERT_TIMESTAMP_TEXT = I18nText.markKey("Alert timestamp : ");
	private final static String ALERT_SOURCE_IDS = I18nText.markKey("Source Ids      : ");
	private final static String ALERT_APP_ID = I18nText.markKey("Application Id  : ");
	
	/**
	 * Placeholders {0} to {5} receive app, host, source ids, timestamp, level name and message
	 * body, in the order getSmsMessage passes them.
	 */
	private final static String SMS_ALERT = I18nText.markKey("App: {0}, host: {1}, Source: {2}, {3} > {4} - {5}");

	@Override
	public String getFromHostTitle(Translator trans) {
		return getTranslation(ALERT_FROM_HOST_TEXT, trans);
	}

	@Override
	public String getContentTitle(Translator trans) {
		return getTranslation(ALERT_CONTENT_TEXT, trans);
	}

	@Override
	public String getSeverityTitle(Translator trans) {
		return getTranslation(ALERT_SEVERITY_TEXT, trans);
	}

	@Override
	public String getTimestampTitle(Translator trans) {
		return getTranslation(ALERT_TIMESTAMP_TEXT, trans);
	}

	@Override
	public String getSourceIdsTitle(Translator trans) {
		return getTranslation(ALERT_SOURCE_IDS, trans);
	}

	@Override
	public String getAppIdTitle(Translator trans) {
		return getTranslation(ALERT_APP_ID, trans);
	}
	
	/**
	 * With a null translator the key text itself is the label, so the padded English titles still
	 * line up in the output.
	 */
	private String getTranslation(String title, Translator trans) {
		if (trans == null) {
			return title;
		} else {
			return trans.translate(title);
		}
	}
	
	@Override
	public String getSmsMessage(String app, String host, Alert alert, Translator trans) {
		String sourceIds = "";
		// Source ids stay an empty string when the set is null or empty, so {2} prints nothing
		// rather than "null" or "[]".
		if (alert.getSourceIds() != null && !alert.getSourceIds().isEmpty()) {
			sourceIds = alert.getSourceIds().toString();
		}
		// The alert translates and formats its own body; only the surrounding SMS pattern is
		// handled here, through MessageFormat when no translator is given.
		String body = alert.getMessage(trans);
		if (trans == null) {
			return MessageFormat.format(SMS_ALERT, app, host, sourceIds, alert.getTimestamp(), alert.getLevel().name(), body);
		} else {
			return trans.translate(SMS_ALERT, new Object[] {app, host, sourceIds, alert.getTimestamp(), alert.getLevel().name(), body});
		}
	}

}
