package com.gallatix.commons.alerts;

import com.gallatix.commons.i18n.Translator;

/**
 * Supplies the title prefixes for Notifier.formatAlertText and the one-line SMS text. Every method
 * must accept a null translator, meaning untranslated text.
 */
public interface NotificationTexts {

	public abstract String getFromHostTitle(Translator trans);

	public abstract String getContentTitle(Translator trans);

	public abstract String getSeverityTitle(Translator trans);

	public abstract String getTimestampTitle(Translator trans);

	public abstract String getSourceIdsTitle(Translator trans);

	public abstract String getAppIdTitle(Translator trans);
	
	/**
	 * Return the string optimised for SMS messages.
	 * 
	 * @param app the application name
	 * @param host the host name
	 * @param alert the Alert
	 * @param trans the Translator to use to translate the Alert text
	 * @return the string optimised for SMS messages
	 */
	public abstract String getSmsMessage(String app, String host, Alert alert, Translator trans);

}
