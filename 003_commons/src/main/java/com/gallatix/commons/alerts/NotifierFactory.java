package com.gallatix.commons.alerts;

import com.gallatix.commons.alerts.configuration.SMSConfig;
import com.gallatix.commons.alerts.configuration.SMTPConfig;
import com.gallatix.commons.alerts.configuration.SNMPConfig;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton notifier factory that takes a Notifier configuration and creates the
 * appropriate Notifier implementation.
 * 
 */
public final class NotifierFactory {

	private static NotifierFactory instance;
	
	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public synchronized static NotifierFactory getInstance() {
		if (instance == null) {
			instance = new NotifierFactory();
		}
		return instance;
	}
	
	private static final Logger LOGGER = LoggerFactory.getLogger(NotifierFactory.class);

	private NotifierFactory() {
	}

	/**
	 * Build a Notifier object that only logs alerts.
	 * 
	 * @param appId the ID of the current application
	 * @param texts the texts for notifications
	 * @return the configured Notifier object
	 */
	public Notifier buildNotifier(String appId, NotificationTexts texts) {
		// The two-argument MultiNotifier constructor adds the LoggingNotifier itself.
		return new MultiNotifier(appId, texts);
	}
	
	/**
	 * Build a Notifier object from the configuration provided.
	 * 
	 * @param appName the name of the current application
	 * @param smtpConfig the SMTP configuration
	 * @param snmpConfig the SNMP configuration
	 * @param smsConfig the SMS configuration
	 * @param texts the texts for notifications
	 * @param varBindsBuilder the builder for SNMP varBinds
	 * @return the configured Notifier object
	 */
	public Notifier buildNotifier(String appName, SMTPConfig smtpConfig, SNMPConfig snmpConfig, SMSConfig smsConfig, NotificationTexts texts, SNMPVarBindsBuilder varBindsBuilder) {
		// All three configs must be non-null, since each is asked whether it is enabled. The
		// logging notifier goes in first, so it always runs first and is present even if every
		// optional notifier fails to build.
		List<Notifier> notifiers = initNotifierList(appName, texts);
		if (smtpConfig.isSmtpEnabled()) {
			// Optional notifiers are appended in SMTP, SNMP, SMS order, which is the order
			// MultiNotifier calls them in.
			addSmtpNotifier(appName, smtpConfig, texts, notifiers);
		}
		if (snmpConfig.isSnmpEnabled()) {
			addSnmpNotifier(appName, snmpConfig, varBindsBuilder, notifiers);
		}
		if (smsConfig.isSmsEnabled()) {
			addSmsNotifier(appName, smsConfig, texts, notifiers);
		}
		// MultiNotifier copies this list, so the local list is not shared.
		return new MultiNotifier(appName, texts, notifiers);
	}
	
	/**
	 * Shortcut to the NotifierFactory singleton, to build a Notifier object from the configuration provided.
	 * 
	 * @param appName the name of the current application
	 * @param smtpConfig the SMTP configuration
	 * @param snmpConfig the SNMP configuration
	 * @param smsConfig the SMS configuration
	 * @param texts the texts for notifications
	 * @param varBindsBuilder the builder for SNMP varBinds
	 * @return the configured Notifier object
	 */
	public static Notifier getNotifier(String appName, SMTPConfig smtpConfig, SNMPConfig snmpConfig, SMSConfig smsConfig, NotificationTexts texts, SNMPVarBindsBuilder varBindsBuilder) {
		return NotifierFactory.getInstance().buildNotifier(appName, smtpConfig, snmpConfig, smsConfig, texts, varBindsBuilder);
	}
	

	private List<Notifier> initNotifierList(String appId, NotificationTexts texts) {
		List<Notifier> notifiers = new ArrayList<Notifier>();
		// A logging notifier is always added
		notifiers.add(new LoggingNotifier(appId, texts));
		return notifiers;
	}

	private void addSmsNotifier(String appId, SMSConfig smsConfig, NotificationTexts texts, List<Notifier> notifiers) {
		// A failure to create a notifier is logged and that notifier is left out rather than
		// failing the whole build. Unchecked exceptions still propagate.
		try {
			notifiers.add(new SMSNotifier(appId, texts, smsConfig));
		} catch (NotificationException e) {
			LOGGER.error("Failed to create SMSNotifier", e);
		}
	}

	private void addSnmpNotifier(String appId, SNMPConfig snmpConfig, SNMPVarBindsBuilder varBindsBuilder,
			List<Notifier> notifiers) {
		try {
			notifiers.add(new SNMPNotifier(appId, snmpConfig, varBindsBuilder));
		} catch (NotificationException e) {
			LOGGER.error("Failed to create SNMPNotifier", e);
		}
	}

	private void addSmtpNotifier(String appId, SMTPConfig smtpConfig, NotificationTexts texts, List<Notifier> notifiers) {
		// Without a JNDI name the notifier is built from the full configuration. With one, the
		// mail session comes through JNDI, which can raise NamingException, and only the
		// recipients and threshold come from the config.
		if (smtpConfig.getSmtpJndi() == null) {
			try {
				notifiers.add(new SMTPNotifier(appId, texts, smtpConfig));
			} catch (NotificationException e) {
				LOGGER.error("Failed to create SMTPNotifier", e);
			}
		} else {
			try {
				notifiers.add(new SMTPNotifier(appId, texts, smtpConfig.getSmtpJndi(), smtpConfig.getSmtpTo(), smtpConfig.getAlertThreshold()));
			}
			catch (NamingException | NotificationException e) {
				LOGGER.error("Failed to create SMTPNotifier", e);
			}
		}
	}
	
}
