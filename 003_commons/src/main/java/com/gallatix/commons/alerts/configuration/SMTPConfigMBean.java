/*
 * Read-only SMTP alert settings: enable flag, recipient, sender, host, user and a JNDI string, all
 * strings except the flag.
 */
package com.gallatix.commons.alerts.configuration;

public interface SMTPConfigMBean {
	boolean isSmtpEnabled();

	String getSmtpTo();

	String getSmtpFrom();

	String getSmtpHost();

	String getSmtpUser();

	String getSmtpJndi();
}
