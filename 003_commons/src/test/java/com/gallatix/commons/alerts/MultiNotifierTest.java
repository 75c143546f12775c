/*
 * Checks that MultiNotifier holds one notifier when built from just an id and texts, and holds
 * exactly the notifiers in a list it is given otherwise. It also checks that recipient changes
 * reach an SMTP notifier in that list, and that alerts are forwarded to a MockNotifier whose
 * counters are read back. The SMTP configuration comes from a Properties set passed through
 * PropertiesParser and PasswordChecker, which report problems into one shared error set.
 */
package com.gallatix.commons.alerts;

import com.gallatix.commons.alerts.configuration.SMTPConfig;
import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.junit.Assert;
import org.junit.Test;

public class MultiNotifierTest {
	
	private static final String FEED_ID = "test.feed";

	@Test
	public void testSimple() throws Exception {
		
		MultiNotifier notifier = new MultiNotifier(FEED_ID, new DefaultNotificationTexts());
		
		Assert.assertEquals(1, notifier.getNotifiers().size());
		
		// The no-argument constructor is only required not to throw, and its result is unused.
		notifier = new MultiNotifier();			
	}
	
	@Test
	public void testGetters() throws Exception {
		
		MultiNotifier notifier = new MultiNotifier(FEED_ID, new DefaultNotificationTexts());
		
		Assert.assertEquals(1, notifier.getNotifiers().size());
		Assert.assertEquals(FEED_ID, notifier.getApplicationId());			
	}		
	
	@Test
	public void testMultiple() throws Exception {
		
		LoggingNotifier ln = new LoggingNotifier(FEED_ID, new DefaultNotificationTexts());
		MockNotifier mn = new MockNotifier (FEED_ID);
		// A null user and password leave those keys unset, and authentication is false, so the
		// config has no credentials.
		SMTPNotifier smtpn = new SMTPNotifier(FEED_ID, new DefaultNotificationTexts(), createConfig("mail.acme.example", null, null, false, "text@sender.example.com", "nobody@nowhere.com", Level.WARN));
		
		List<Notifier> list = new ArrayList<Notifier> ();
		list.add(ln);
		list.add(mn);
		list.add(smtpn);
		
		MultiNotifier notifier = new MultiNotifier(FEED_ID, new DefaultNotificationTexts(), list);
		
		Assert.assertEquals(3, notifier.getNotifiers().size());
		
		// The SMTP notifier starts with the one address from its config, and adding another brings
		// it to two.
		notifier.addAlertTo("someone@somewhere.info");
		
		Assert.assertEquals(2, smtpn.getMailTo().size());
		
		// setAlertTo replaces the recipients instead of appending to them, so the count falls back
		// to one.
		notifier.setAlertTo("someone@somewhere.info");
		
		Assert.assertEquals(1, smtpn.getMailTo().size());
	}			
	
	@Test
	public void testMultipleSend() throws Exception {
					
		LoggingNotifier ln = new LoggingNotifier(FEED_ID, new DefaultNotificationTexts());
		MockNotifier mn = new MockNotifier (FEED_ID);
		
		List<Notifier> list = new ArrayList<Notifier> ();
		list.add(ln);
		list.add(mn);
		
		MultiNotifier notifier = new MultiNotifier(FEED_ID, new DefaultNotificationTexts(), list);
		
		Assert.assertEquals(2, notifier.getNotifiers().size());
						
		// Start and stop alerts are recognised through AlertType equality with MockNotifier's
		// shared types, so only startStopCount moves here.
		notifier.notifyAlert(new Alert (MockNotifier.startType, new HashSet<String> ()), null);
		Assert.assertEquals(1, mn.getStartStopCount());	
		Assert.assertEquals(0, mn.getAlertCount());
		
		// A WARN alert with a different pattern raises alertCount and leaves startStopCount at
		// one.
		notifier.notifyAlert(new Alert (new AlertType("message", Level.WARN), new HashSet<String> ()), null);
		Assert.assertEquals(1, mn.getStartStopCount());	
		Assert.assertEquals(1, mn.getAlertCount());
		
		notifier.notifyAlert(new Alert (MockNotifier.stopType, new HashSet<String> ()), null);
		Assert.assertEquals(2, mn.getStartStopCount());	
		Assert.assertEquals(1, mn.getAlertCount());										
	}

	/**
	 * Only non-blank strings and a non-null auth flag become properties, while enabled and
	 * threshold are always set, the threshold as the enum constant's name.
	 */
	private SMTPConfig createConfig(String mailHost, String user, String pass, Boolean auth, String mailFrom, String mailTo, Level threshold) throws Exception {
		
		Properties props = new Properties ();
		props.setProperty("alert.smtp.enabled", "true");
		if (auth != null) props.setProperty("alert.smtp.authenticated", auth.toString());
		if (StringUtils.isNotBlank(mailFrom)) props.setProperty("alert.smtp.from", mailFrom);
		if (StringUtils.isNotBlank(mailHost)) props.setProperty("alert.smtp.host", mailHost);
		if (StringUtils.isNotBlank(pass)) props.setProperty("alert.smtp.password", pass);
		if (StringUtils.isNotBlank(mailTo)) props.setProperty("alert.smtp.to", mailTo);
		props.setProperty("alert.smtp.threshold", threshold.name());
		if (StringUtils.isNotBlank(user)) props.setProperty("alert.smtp.user", user);
		
		// Errors found while building the config collect in this set, and any entry makes the
		// helper throw instead of returning the config.
		Set<String> errors = new HashSet<String>();
		
		PropertiesParser parser = new PropertiesParser(props, errors);
		PasswordChecker checker = new PasswordChecker(props, errors);

		SMTPConfig config = new SMTPConfig(parser, checker);
		
		if (errors.isEmpty()) {
			return config;
		}
		
		throw new ConfigurationException(errors);
	}
}
