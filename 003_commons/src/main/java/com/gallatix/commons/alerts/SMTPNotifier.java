/*
 * Sends alerts as plain-text email over SMTP. One constructor takes a mail Session from JNDI and
 * reads the authentication flag from its properties; the other builds the properties and Session
 * from an SMTPConfig. notifyAlert drops alerts below the threshold, turns the stored address
 * strings into recipients, builds a MimeMessage whose sender comes from the mail.smtp.from
 * property, and sends it through an "smtp" Transport. It returns 0 when the alert is sent or
 * skipped and 1 on a MessagingException. The recipient list can be replaced or extended after
 * construction; each change validates a comma-separated string first.
 */
package com.gallatix.commons.alerts;

import com.gallatix.commons.alerts.configuration.SMTPConfig;
import com.gallatix.commons.i18n.Translator;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the Session, its properties and the recipient strings. notifyAlert reads host, user,
 * password and sender back from mailProps when it sends each message.
 */
public class SMTPNotifier extends Notifier {

	private static final Logger LOGGER = LoggerFactory.getLogger(SMTPNotifier.class);

	private static final String CONSTRUCTOR_ERROR_MESSAGE = "One or more mandatory initialization parameters are null."
			+ " Cannot initialize SMTP configuration. Please review the parameter values";

	private static final String MAILTO_ERROR_MESSAGE = "The following mail to adresses are invalid : ";
	private static final String MAILFROM_ERROR_MESSAGE = "The mail from adress is invalid : ";

	private static final String MAIL_SMTP_AUTH = "mail.smtp.auth";
	private static final String MAIL_SMTP_USER = "mail.smtp.user";
	private static final String MAIL_SMTP_PASSWORD = "mail.smtp.password";
	private static final String MAIL_SMTP_FROM = "mail.smtp.from";
	private static final String MAIL_SMTP_HOST = "mail.smtp.host";

	private static final String RECIPIENTS_SEPARATOR = ",";

	private final Session mailSession;

	private List<String> mailTo;

	private boolean smtpAuthentication;

	private final Charset encoding;

	private final Level threshold;

	private final Properties mailProps;

	public SMTPNotifier(String appId, NotificationTexts notificationTexts, String jndiResource, String mailTo,
			Level threshold) throws NamingException, NotificationException {
		super(appId, notificationTexts);
		// The threshold is assigned before the checks below, so it is set even when construction
		// fails.
		this.threshold = threshold;
		if (StringUtils.isBlank(jndiResource) || StringUtils.isBlank(mailTo)) {
			throw new NotificationException(CONSTRUCTOR_ERROR_MESSAGE);
		}
		List<String> errors = new ArrayList<String>();
		this.mailTo = extractMails(mailTo, errors);
		if (!errors.isEmpty()) {
			throw new NotificationException(MAILTO_ERROR_MESSAGE + errors.toString());
		}

		Context context = new InitialContext();
		try {
			// The JNDI context is closed in finally whether or not the lookup succeeds. A failed
			// lookup propagates as NamingException.
			mailSession = (Session) context.lookup(jndiResource);
		} finally {
			context.close();
		}
		mailProps = mailSession.getProperties();
		// Boolean.valueOf gives true only for "true", ignoring case. A missing property yields
		// false, and then notifyAlert calls connect() with no credentials.
		if (Boolean.valueOf(mailProps.getProperty(MAIL_SMTP_AUTH))) {
			smtpAuthentication = true;
		}
		// The charset is the JVM default from file.encoding. Its name becomes the charset
		// parameter of the message's Content-Type.
		encoding = Charset.forName(System.getProperty("file.encoding"));
	}

	public SMTPNotifier(String appId, NotificationTexts notificationTexts, SMTPConfig config)
			throws NotificationException {
		super(appId, notificationTexts);
		if (!config.isSmtpEnabled()) {
			throw new NotificationException("SMTP is not enabled");
		}
		threshold = config.getAlertThreshold();
		smtpAuthentication = config.isAuthenticated();
		List<String> errors = new ArrayList<>();
		mailTo = config.getToAddrs();
		if (!errors.isEmpty()) {
			throw new NotificationException(MAILTO_ERROR_MESSAGE + errors.toString());
		}
		// The sender is stored as mail.smtp.from and read back when every message is built, so it is
		// checked once here.
		if (!EmailValidator.getInstance().isValid(config.getSmtpFrom())) {
			throw new NotificationException(MAILFROM_ERROR_MESSAGE + config.getSmtpFrom());
		}

		mailProps = new Properties();
		mailProps.setProperty(MAIL_SMTP_HOST, config.getSmtpHost());
		// User and password are stored only when authentication is on. notifyAlert reads them only
		// in that case too.
		if (smtpAuthentication) {
			mailProps.setProperty(MAIL_SMTP_USER, config.getSmtpUser());
			mailProps.setProperty(MAIL_SMTP_PASSWORD, config.getSmtpPasswrd().getPasswd());
		}
		mailProps.setProperty(MAIL_SMTP_AUTH, String.valueOf(smtpAuthentication));
		mailProps.setProperty(MAIL_SMTP_FROM, config.getSmtpFrom());
		// Passing a null Authenticator means credentials reach the server only through the
		// explicit connect call in notifyAlert.
		mailSession = Session.getInstance(mailProps, null);
		encoding = Charset.forName(System.getProperty("file.encoding"));
	}

	@Override
	public int notifyAlert(Alert notification, Translator translator) {
		// Levels compare by enum ordinal. With a threshold at ordinal 2, an alert at ordinal 1 is
		// skipped and still returns 0, the same as a successful send.
		if (notification.getLevel().ordinal() < threshold.ordinal()) {
			return 0;
		}
		Transport trans = null;
		try {
			// Recipients are rebuilt on each call, so any change made through setMailTo or
			// addMailTo applies to the next alert.
			List<InternetAddress> recipients = createRecipientsList();
			StringBuffer text = new StringBuffer(formatAlertText(notification, translator));
			text.append(NEW_LINE_STRING).append(NEW_LINE_STRING);
			Message message = new MimeMessage(mailSession);
			message.setFrom(new InternetAddress(mailProps.getProperty(MAIL_SMTP_FROM)));
			message.setSubject(notificationTexts.getFromHostTitle(translator) + getRunningHost());
			message.setContent(text.toString(), "text/plain;charset=" + encoding.displayName());
			for (InternetAddress recipient : recipients) {
				message.addRecipient(Message.RecipientType.TO, recipient);
			}
			LOGGER.debug("Sending mail notification to {} recipients", recipients.size());
			// The transport is opened per alert and closed in finally. A failure while closing is
			// only logged at debug level and does not change the result.
			trans = mailSession.getTransport("smtp");
			if (smtpAuthentication) {
				trans.connect(mailProps.getProperty(MAIL_SMTP_HOST), mailProps.getProperty(MAIL_SMTP_USER),
						mailProps.getProperty(MAIL_SMTP_PASSWORD));
			} else {
				trans.connect();
			}
			trans.sendMessage(message, message.getAllRecipients());
			return 0;

		} catch (MessagingException e) {
			LOGGER.error("Failed to alert through SMTP.", e);
			return 1;
		} finally {
			try {
				if (trans != null) {
					trans.close();
				}
			} catch (MessagingException e) {
				LOGGER.debug("Error closing trans", e);
			}
		}
	}

	/**
	 * Valid addresses are appended before the error check, so a partly invalid string still adds
	 * its valid entries and then throws.
	 */
	public void addMailTo(String addrs) throws NotificationException {
		List<String> errors = new ArrayList<String>();
		mailTo.addAll(extractMails(addrs, errors));
		if (!errors.isEmpty()) {
			throw new NotificationException(MAILTO_ERROR_MESSAGE + errors.toString());
		}
	}

	public void setMailTo(String mailTo) throws NotificationException {
		List<String> errors = new ArrayList<String>();
		// The list is replaced by the valid entries before the check, so a call that throws still
		// leaves only those entries.
		this.mailTo = extractMails(mailTo, errors);
		if (!errors.isEmpty()) {
			throw new NotificationException(MAILTO_ERROR_MESSAGE + errors.toString());
		}
	}

	public List<String> getMailTo() {
		// Returns the field itself, so a caller's changes to it affect later sends.
		return mailTo;
	}

	public Level getThreshold() {
		return threshold;
	}

	/**
	 * An address that InternetAddress rejects is logged and left out, so one bad entry does not
	 * stop the message from going to the others.
	 */
	private List<InternetAddress> createRecipientsList() {
		List<InternetAddress> recipients = new ArrayList<InternetAddress>();
		InternetAddress internetAddress;
		for (String addr : mailTo) {
			try {
				internetAddress = new InternetAddress(addr);
				recipients.add(internetAddress);
			} catch (AddressException e) {
				LOGGER.error("'" + addr + "'", e);
			}
		}
		return recipients;
	}

	private List<String> extractMails(String addrs, List<String> errors) {
		List<String> emails = new ArrayList<String>();
		String[] splitAddrs = StringUtils.split(addrs, RECIPIENTS_SEPARATOR);
		EmailValidator validator = EmailValidator.getInstance();
		for (String addr : splitAddrs) {
			String email = addr.trim();
			if (validator.isValid(email)) {
				emails.add(email);
			} else {
				errors.add(email);
			}
		}
		return emails;
	}

}
