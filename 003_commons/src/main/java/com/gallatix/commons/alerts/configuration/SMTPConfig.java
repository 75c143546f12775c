/*
 * Reads the SMTP alert settings from a PropertiesParser in the constructor and publishes them as a
 * JMX standard MBean through IMbSMTPConfig. Extra getters give the validated recipient list, the
 * password and the Level threshold. When enabled, a non-blank JNDI mail session name takes the
 * place of the sender, host and authentication settings, and those are then never read. Recipients
 * and threshold are read in both cases. Invalid addresses and unknown levels are added to the
 * parser's error set instead of being thrown.
 */
package com.gallatix.commons.alerts.configuration;

import com.gallatix.commons.alerts.Level;
import com.gallatix.commons.passwd.Password;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.StandardMBean;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;

/**
 * <p>Used for JMXification of the SMTP configuration</p>
 */
public class SMTPConfig extends StandardMBean implements IMbSMTPConfig {
    private final boolean smtpEnabled;
    /**
     * One commons-validator instance, shared by extractMails and validateEmail.
     */
    private final EmailValidator validator = EmailValidator.getInstance();
    private String smtpTo;
    /**
     * Holds only addresses that passed validation. It is null when SMTP is disabled or the to
     * value is blank.
     */
    private List<String> toAddrs;
    private String smtpFrom;
    private String smtpHost;
    private String smtpUser;
    private Password smtpPasswrd;
    private String smtpJndi;
    private Level threshold;
    private boolean authenticated;

    /**
     * Create an SMTP configuration
     * 
     * @param parser
     *            the properties parser to use
     * @param passwordChecker
     *            an object checking passwords
     */
    public SMTPConfig(PropertiesParser parser, PasswordChecker passwordChecker) {
        // Only the IMbSMTPConfig getters become MBean attributes, so the password, the address
        // list and the Level are reachable only by direct calls.
        super(IMbSMTPConfig.class, false);
        smtpEnabled = parser.parseBoolean(SMTPConfigConstants.ALERTS_USE_SMTP);
        if (smtpEnabled) {
            smtpJndi = parser.parseString(SMTPConfigConstants.SMTP_ALERT_JNDI, null);
            // Blank covers null, empty and whitespace-only values, so "  " counts as no JNDI
            // session.
            if (StringUtils.isBlank(smtpJndi)) {
                // No JNDI mail session configured, so the SMTP settings must be
                // set up
                smtpFrom = parser.parseString(SMTPConfigConstants.SMTP_ALERT_FROM);
                // A blank sender is not reported here; only a non-blank invalid one adds an error.
                validateEmail(smtpFrom, parser.getParserErrors());
                smtpHost = parser.parseString(SMTPConfigConstants.SMTP_ALERT_HOST);
                // For internal SMTP: Whether authentication is required
                authenticated = parser.parseBoolean(SMTPConfigConstants.SMTP_ALERT_AUTH, false);
                if (authenticated) {
                    smtpUser = parser.parseString(SMTPConfigConstants.SMTP_ALERT_USER);
                    // The password is resolved by the password checker from its key, not by the
                    // parser.
                    smtpPasswrd = passwordChecker.getClearPassword(SMTPConfigConstants.SMTP_ALERT_PASSWORD);
                }
            }
            smtpTo = parser.parseString(SMTPConfigConstants.SMTP_ALERT_TO);
            // A blank value leaves toAddrs null rather than an empty list.
            if (StringUtils.isNotBlank(smtpTo)) {
                toAddrs = extractMails(smtpTo, parser.getParserErrors());
            }
            // Defaults to WARN. An unknown level name records the exception message and leaves
            // threshold null, so getThreshold then returns null.
            String level = parser.parseString(SMTPConfigConstants.SMTP_ALERT_THRESHOLD, Level.WARN.name());
            try {
                threshold = Level.valueOf(level);
            } catch (IllegalArgumentException e) {
                parser.getParserErrors().add(e.getMessage());
            }
        }
    }

    @Override
    public boolean isSmtpEnabled() {
        return smtpEnabled;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public String getSmtpTo() {
        return smtpTo;
    }

    @Override
    public String getSmtpFrom() {
        return smtpFrom;
    }

    @Override
    public String getSmtpHost() {
        return smtpHost;
    }

    @Override
    public String getSmtpUser() {
        return smtpUser;
    }

    @Override
    public String getSmtpJndi() {
        return smtpJndi;
    }

    @Override
    public String getThreshold() {
        return threshold == null ? null : threshold.name();
    }

    @Override
    protected String getDescription(MBeanInfo info) {
        return "Configuration for alerts over SMTP";
    }

    @Override
    protected String getDescription(MBeanAttributeInfo info) {
        // Attribute names drop the get or is prefix, so isAuthenticated appears as
        // "Authenticated".
        if ("SmtpEnabled".equals(info.getName()))
            return "Are SMTP alerts are enabled";
        else if ("SmtpTo".equals(info.getName()))
            return "A list of addresses to send the e-mails to";
        else if ("SmtpFrom".equals(info.getName()))
            return "The sender e-mail address";
        else if ("SmtpHost".equals(info.getName()))
            return "The name of the SMTP host";
        else if ("Authenticated".equals(info.getName()))
            return "Does the SMTP host require authentication";
        else if ("SmtpUser".equals(info.getName()))
            return "The user name for authentication";
        else if ("SmtpJndi".equals(info.getName()))
            return "JNDI lookup name for the mail session";
        else if ("Threshold".equals(info.getName()))
            return "The alert threshold";
        else
            return super.getDescription(info);
    }

    /**
     * Get a list of the valid e-mails
     * 
     * @return a list of the valid e-mail addresses
     */
    public List<String> getToAddrs() {
        return toAddrs;
    }

    /**
     * Get the SMTP password
     * 
     * @return the SMTP password
     */
    public Password getSmtpPasswrd() {
        return smtpPasswrd;
    }

    /**
     * Get the minimum level for alerts to be sent
     * 
     * @return the alert threshold
     */
    public Level getAlertThreshold() {
        return threshold;
    }

    private List<String> extractMails(String addrs, Set<String> errors) {
        List<String> emails = new ArrayList<>();
        // Split on ','
        String[] splitAddrs = StringUtils.split(addrs, ',');
        for (String str : splitAddrs) {
            String email = str.trim();
            if (validator.isValid(email)) {
                emails.add(email);
            } else {
                errors.add(email);
            }
        }
        return emails;
    }

    /**
     * The check uses the trimmed form, but the untrimmed value is what gets recorded as an error.
     */
    private void validateEmail(String email, Set<String> errors) {
        if (StringUtils.isNotBlank(email)) {
            if (!validator.isValid(email.trim())) {
                errors.add(email);
            }
        }
    }
}
