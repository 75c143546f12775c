/*
 * Property keys read by SMTPConfig. When the JNDI key holds a non-blank value, the from, host,
 * authenticated, user and password keys are not read.
 */
package com.gallatix.commons.alerts.configuration;

/**
 * <p>Constants used by the SMTP configuration</p>
 */
public final class SMTPConfigConstants {
    public static final String ALERTS_USE_SMTP = "alert.smtp.enabled";
    public static final String SMTP_ALERT_JNDI = "alert.smtp.jndi";
    public static final String SMTP_ALERT_TO = "alert.smtp.to";
    public static final String SMTP_ALERT_HOST = "alert.smtp.host";
    public static final String SMTP_ALERT_FROM = "alert.smtp.from";
    public static final String SMTP_ALERT_AUTH = "alert.smtp.authenticated";
    public static final String SMTP_ALERT_USER = "alert.smtp.user";
    /**
     * This key is looked up through the password checker rather than the parser.
     */
    public static final String SMTP_ALERT_PASSWORD = "alert.smtp.password";
    public static final String SMTP_ALERT_THRESHOLD = "alert.smtp.threshold";
}
