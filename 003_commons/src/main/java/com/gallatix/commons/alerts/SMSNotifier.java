/*
 * Sends alerts as SMS through a provider class named in the SMS configuration, skipping alerts
 * below the configured threshold level. The constructor rejects a disabled configuration,
 * instantiates the SMSSender by reflection and initializes it with the account credentials.
 * notifyAlert then formats the alert as one short line through NotificationTexts.getSmsMessage,
 * instead of the base multi-line format, and sends it to all configured numbers.
 */
package com.gallatix.commons.alerts;

import com.gallatix.commons.alerts.configuration.SMSConfig;
import com.gallatix.commons.i18n.Translator;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A SMS implementation of a Notifier.
 * Only alerts at or above the configured threshold level are sent.
 */
public class SMSNotifier extends Notifier {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SMSNotifier.class);
	
	static final String TEST_APP = "Test";

	private final String fromNumber;
	private final List<String> toNumbers;
	private final SMSSender smsSender;
	private final Level threshold;

	public SMSNotifier(String appName, NotificationTexts notificationTexts, SMSConfig config) throws NotificationException {
		super(appName, notificationTexts);
		if (!config.isSmsEnabled()) {
			throw new NotificationException("SMS is not enabled.");
		}
		this.threshold = config.getAlertThreshold();
		this.fromNumber = config.getSmsFrom();
		this.toNumbers = config.getSmsToNumbers();
		try {
			// The provider class needs an accessible no-argument constructor; a loading or
			// instantiation failure becomes a NotificationException, so the whole notifier fails
			// to construct.
			Class<SMSSender> senderClass = (Class<SMSSender>) Class.forName(config.getProviderImplClass());
			this.smsSender = senderClass.newInstance();
			this.smsSender.initialize(config.getAccountSid(), config.getAuthToken().getPasswd());
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			LOGGER.error("Failed to instatiate {}", config.getProviderImplClass(), e);
			throw new NotificationException("Failed to instatiate provider " + config.getProviderImplClass(), e);
		}
	}

	@Override
	public int notifyAlert(Alert alert, Translator translator) {
		// Levels compare by enum declaration order, INFO < WARN < ERROR < FATAL; with threshold
		// ERROR, a WARN alert (ordinal 1 < 2) is skipped and counted as success.
		if (alert.getLevel().ordinal() < threshold.ordinal()) {
			return 0;
		}
		try {
			smsSender.sendSMS(fromNumber, toNumbers, formatAlertText(alert, translator));
		}
		catch (NotificationException e) {
			LOGGER.error("Failed to send Alert over SMS", e);
			// A send failure is logged and reported as 1, which MultiNotifier adds into its summed
			// result.
			return 1;
		}
		return 0;
	}
	
	@Override
	public String formatAlertText(Alert alert, Translator translator) {
		return notificationTexts.getSmsMessage(getApplicationId(), getRunningHost(), alert, translator);
	}
	
	SMSSender getSender() {
		return smsSender;
	}
}
