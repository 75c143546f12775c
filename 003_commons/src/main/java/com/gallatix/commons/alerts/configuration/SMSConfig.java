/*
 * Reads the SMS alert settings from a PropertiesParser once, in the constructor, and exposes them
 * as a JMX standard MBean through IMbSMSConfig. Extra getters give the sending code the split
 * recipient list, the auth token and the Level threshold. When the enabled flag is false nothing
 * else is read, so every field except smsEnabled stays null. Problems are not thrown but added to
 * the parser's error set, which callers must check after construction.
 */
package com.gallatix.commons.alerts.configuration;

import com.gallatix.commons.alerts.Level;
import com.gallatix.commons.passwd.Password;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.StandardMBean;

/**
 * <p>Used for MBeanification of the SMS configuration</p>
 */
public class SMSConfig extends StandardMBean implements IMbSMSConfig {
    private final boolean smsEnabled;
    /**
     * Null when SMS is disabled. When enabled, it holds the split recipients, or is left empty if
     * the parser held any error.
     */
    private List<String> smsToNumbers;
    private String smsFrom;
    private String smsAccountSid;
    private Password smsAuthToken;
    private String providerImplClass;
    private String smsTo;
    private Level threshold;

    /**
     * Create an SMS configuration object
     * 
     * @param parser
     *            the properties parser to use
     * @param passwordChecker
     *            the password handler
     */
    public SMSConfig(PropertiesParser parser, PasswordChecker passwordChecker) {
        // Passing the interface limits the MBean attributes to the getters in IMbSMSConfig, so
        // getAuthToken, getSmsToNumbers and getAlertThreshold are not visible over JMX. The false
        // argument makes this a standard MBean rather than an MXBean.
        super(IMbSMSConfig.class, false);
        smsEnabled = parser.parseBoolean(SMSConfigConstants.ALERTS_USE_SMS, false);
        if (smsEnabled) {
            providerImplClass = parser.parseString(SMSConfigConstants.SMS_PROVIDER_CLASS);
            smsFrom = parser.parseString(SMSConfigConstants.SMS_ALERT_FROM);
            smsTo = parser.parseString(SMSConfigConstants.SMS_ALERT_TO);
            smsAccountSid = parser.parseString(SMSConfigConstants.SMS_ACCOUNT_SID);
            // The token is resolved by the password checker from its key, not by the parser.
            smsAuthToken = passwordChecker.getClearPassword(SMSConfigConstants.SMS_AUTH_TOKEN);
            // Defaults to WARN when the key is absent. An unknown name makes valueOf throw, and
            // the message is recorded while threshold stays null.
            String level = parser.parseString(SMSConfigConstants.SMS_ALERT_THRESHOLD, Level.WARN.name());
            try {
                threshold = Level.valueOf(level);
            } catch (IllegalArgumentException e) {
                parser.getParserErrors().add(e.getMessage());
            }
            smsToNumbers = new ArrayList<String>();
            // This tests every error in the parser, including any recorded earlier by other code
            // sharing it, so one earlier error leaves the list empty.
            if (parser.getParserErrors().isEmpty()) {
                // No need to try if there were errors
                if (smsTo.contains(",")) {
                    // There are more than one recipient
                    StringTokenizer st = new StringTokenizer(smsTo, ", ");
                    while (st.hasMoreTokens()) {
                        smsToNumbers.add(st.nextToken());
                    }
                } else {
                    // Without a comma the value is only trimmed, so "111 222" stays a single
                    // entry.
                    smsToNumbers.add(smsTo.trim());
                }
            }
        }
    }

    @Override
    public boolean isSmsEnabled() {
        return smsEnabled;
    }

    @Override
    public String getSmsTo() {
        return smsTo;
    }

    @Override
    public String getSmsFrom() {
        return smsFrom;
    }

    @Override
    public String getAccountSid() {
        return smsAccountSid;
    }

    @Override
    protected String getDescription(MBeanInfo info) {
        return "Configuration for alerts over SMS";
    }

    @Override
    protected String getDescription(MBeanAttributeInfo info) {
        // Attribute names are the getter names without the get or is prefix, so isSmsEnabled
        // appears as "SmsEnabled". Names that match no branch fall back to the default
        // description.
        if ("SmsEnabled".equals(info.getName()))
            return "Are SMS alerts are enabled";
        else if ("SmsTo".equals(info.getName()))
            return "A list of telephone numbers to send the SMS to";
        else if ("SmsFrom".equals(info.getName()))
            return "Name or number sending the SMS";
        else if ("AccountSid".equals(info.getName()))
            return "SMS account identifier";
        else if ("ProviderImplClass".equals(info.getName()))
            return "The class providing SMS functionality";
        else if ("Threshold".equals(info.getName()))
            return "The alert threshold";
        else
            return super.getDescription(info);
    }

    /**
     * Get the password for the SMS-account
     * 
     * @return the SMS account password
     */
    public Password getAuthToken() {
        return smsAuthToken;
    }

    @Override
    public String getProviderImplClass() {
        return providerImplClass;
    }

    @Override
    public String getThreshold() {
        // Null when SMS is disabled or the configured level name could not be parsed.
        return threshold == null ? null : threshold.name();
    }

    /**
     * Get a list of telephone numbers to send the SMS to
     * 
     * @return a list of telephone numbers
     */
    public List<String> getSmsToNumbers() {
        return smsToNumbers;
    }

    /**
     * Get the minimum level for alerts to be sent
     * 
     * @return the alert threshold
     */
    public Level getAlertThreshold() {
        return threshold;
    }
}
