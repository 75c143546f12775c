/*
 * Writes the formatted multi-line alert text to an SLF4J logger, choosing the log level from the
 * alert's level.
 */
package com.gallatix.commons.alerts;

import com.gallatix.commons.i18n.Translator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingNotifier extends Notifier {
	private static final Logger LOGGER = LoggerFactory.getLogger(LoggingNotifier.class);

	public LoggingNotifier(String appId, NotificationTexts notificationTexts) {
		super(appId, notificationTexts);
	}

	@Override
	public int notifyAlert(Alert notification, Translator translator) {
		String alertText = formatAlertText(notification, translator);
		switch (notification.getLevel()) {
			case INFO:
				LOGGER.info(alertText);
				break;
			case WARN:
				LOGGER.warn(alertText);
				break;
			// ERROR, FATAL and any other level are logged as errors.
			default:
				LOGGER.error(alertText);
		}
		// Logging never reports a failure, so this notifier always returns 0.
		return 0;
	}
}
