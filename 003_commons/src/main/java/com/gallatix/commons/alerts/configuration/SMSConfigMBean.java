/*
 * Read-only SMS alert settings: enable flag, recipient, sender, account SID and provider class
 * name, each a string except the flag.
 */
package com.gallatix.commons.alerts.configuration;

public interface SMSConfigMBean {
    boolean isSmsEnabled();

    String getSmsTo();

    String getSmsFrom();

    String getAccountSid();

    String getProviderImplClass();
}
