/*
 * Property keys read by SMSConfig. The enabled key gates all the others, and the threshold key
 * falls back to WARN when absent.
 */
package com.gallatix.commons.alerts.configuration;

/**
 * <p>Constants used by the SMS configuration</p>
 */
public final class SMSConfigConstants {
    public static final String ALERTS_USE_SMS = "alert.sms.enabled";
    public static final String SMS_PROVIDER_CLASS = "alert.sms.provider.class";
    public static final String SMS_ACCOUNT_SID = "alert.sms.account.sid";
    /**
     * This key is looked up through the password checker rather than the parser.
     */
    public static final String SMS_AUTH_TOKEN = "alert.sms.auth.token";
    public static final String SMS_ALERT_TO = "alert.sms.to";
    public static final String SMS_ALERT_FROM = "alert.sms.from";
    public static final String SMS_ALERT_THRESHOLD = "alert.sms.threshold";
}
