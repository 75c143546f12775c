package com.gallatix.commons.alerts.configuration;

/**
 * <p>Used to expose the SMTP configuration over MBeans</p>
 */
public interface IMbSMTPConfig {
    /**
     * Are SMTP alerts enabled
     * 
     * @return whether SMTP alerts are enabled
     */
    boolean isSmtpEnabled();

    /**
     * Get the mail addresses to send to
     * 
     * @return the addresses to send to
     */
    String getSmtpTo();

    /**
     * Get the from for the SMTP mails
     * 
     * @return the from address for SMTP mails
     */
    String getSmtpFrom();

    /**
     * Get the name of the host to use for SMTP
     * 
     * @return the host name
     */
    String getSmtpHost();

    /**
     * Get the user name to use if the configuration requires authentication
     * 
     * @return the user name
     */
    String getSmtpUser();

    /**
     * Get the JNDI name of the mail session of an appserver to be used instead of the SMTP settings
     * 
     * @return the mailsession JNDI name
     */
    String getSmtpJndi();

    /**
     * Get the minimum level for an alert to be sent
     * 
     * @return the alerting level
     */
    String getThreshold();

    /**
     * Is the SMTP host configured for authentication
     * 
     * @return whether SMTP is configured for authentication
     */
    boolean isAuthenticated();
}
