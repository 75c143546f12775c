package com.gallatix.commons.alerts;

import com.gallatix.commons.date.DateUtils;
import com.gallatix.commons.i18n.Translator;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Wrapper object for an alert message, containing the alert type, the message parameters,
 * the creation timestamp and a set of Ids for source objects that created the alert.
 * 
 * @see Level
 */
public class Alert {

	private final AlertType alertType;
	private final Object[] parameters;
	private final Set<String> sourceIds;
	private final String timestamp;
	
	/**
	 * Creates an alert whose message is the unformatted pattern of the alert type.
	 */
	public Alert(AlertType alertType, Set<String> sourceIds) {
		this.alertType = alertType;
		// A null parameter array marks the pattern as unformatted, so getMessage returns it
		// without MessageFormat processing and braces and quotes stay literal.
		this.parameters = null;
		this.sourceIds = sourceIds;
		this.timestamp = DateUtils.getISO8601MillisecondsDateFormatForDisplay().format(new Date());
	}
	
	/**
	 * Creates an alert whose message is the pattern of the alert type formatted with the given parameters.
	 */
	public Alert(AlertType alertType, Set<String> sourceIds, Object... params) {
		this.alertType = alertType;
		// Copied so that later changes to the caller's array do not alter the message. A null
		// array throws NullPointerException here.
		this.parameters = Arrays.copyOf(params, params.length);
		this.sourceIds = sourceIds;
		this.timestamp = DateUtils.getISO8601MillisecondsDateFormatForDisplay().format(new Date());
	}
	
	public Set<String> getSourceIds() {
		return sourceIds;
	}
	
	public Level getLevel() {
		return alertType.getLevel();
	}
	
	/**
	 * With no translator the message is the raw or MessageFormat-formatted pattern. Otherwise the
	 * pattern is passed to the translator as the key, along with the parameters.
	 */
	public String getMessage(Translator translator) {
		String message;
		if (translator == null) {
			if (parameters == null) {
				message = alertType.getMessagePattern();
			} else {
				message = MessageFormat.format(alertType.getMessagePattern(), parameters);
			}
		} else {
			if (parameters == null) {
				message = translator.translate(alertType.getMessagePattern());
			} else {
				message = translator.translate(alertType.getMessagePattern(), parameters);
			}
		}
		return message;
	}
	
	public String getAbbreviatedMessage(int maxLength, Translator translator) {
		String text = getMessage(translator);
		// StringUtils.abbreviate ends over-long text with "..." within maxLength. A maxLength
		// below 4 throws IllegalArgumentException.
		return StringUtils.abbreviate(text, maxLength);
	}
	
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the alertType
	 */
	public AlertType getAlertType() {
		return alertType;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("ALERT : ");
		sb.append(getLevel()).append(" - ");
		// Always untranslated, so this text stays in the pattern's own language.
		sb.append(getMessage(null));
		return sb.toString();
	}
}
