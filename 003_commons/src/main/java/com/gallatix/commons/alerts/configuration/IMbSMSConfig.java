package com.gallatix.commons.alerts.configuration;

/**
 * <p>Used to view the SMS configuration</p>
 */
public interface IMbSMSConfig {
    /**
     * Get the provider implementation class
     * 
     * @return the provider implemntation class
     */
    String getProviderImplClass();

    /**
     * Are SMS alerts enabled
     * 
     * @return whether SMS alerts are enabled
     */
    boolean isSmsEnabled();

    /**
     * Get the telephone number to send SMS alerts to
     * 
     * @return the SMS destination
     */
    String getSmsTo();

    /**
     * Get the name or number to send SMS alerts from
     * 
     * @return the SMS sender address
     */
    String getSmsFrom();

    /**
     * Get the SMS account identifier
     * 
     * @return the SMS account identifier
     */
    String getAccountSid();

    /**
     * Get the minimum level for an alert to be sent
     * 
     * @return the alerting level
     */
    String getThreshold();
}
