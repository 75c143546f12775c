/*
 * Runs the gateway program from stubs/sms-gateway as a child JVM for the whole class and collects
 * its printed lines on a background thread. Each test sends one alert through one sender to two
 * recipients, then waits for ACCEPTED lines of that provider naming the configured sender number,
 * the notifier's own formatted text and exactly the expected recipients.
 */
package com.gallatix.commons.alerts;

import com.gallatix.commons.Constants;
import com.gallatix.commons.alerts.configuration.SMSConfig;
import com.gallatix.commons.alerts.sms.nexmo.NexmoSmsSender;
import com.gallatix.commons.alerts.sms.textlocal.TextLocalSmsSender;
import com.gallatix.commons.alerts.sms.textmagic.TextmagicSmsSender;
import com.gallatix.commons.alerts.sms.twilio.TwilioSmsSender;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.test.AssertWaiter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sends a two-recipient SMS through each sender and the SMS gateway stand-in of
 * stubs/sms-gateway, started here on 127.0.0.1:443, and checks what the stand-in accepted. The
 * module's hosts file points the provider host names at 127.0.0.1 and the test JVM trusts the
 * stand-in's certificate (see the pom).
 */
public class SmsGatewayTest {

	/**
	 * Groups are provider, sender, recipient and text; the text runs to the end of the line, so it
	 * may hold spaces.
	 */
	private static final Pattern ACCEPTED = Pattern.compile("ACCEPTED provider=(\\S+) id=\\S+ from=(\\S+) to=(\\S+) text=(.*)");
	private static final String FROM = "34900000001";
	/**
	 * Appended by the reader thread while tests iterate it, which a copy-on-write list allows
	 * without a ConcurrentModificationException.
	 */
	private static final List<String> LINES = new CopyOnWriteArrayList<String>();
	private static Process gateway;

	@BeforeClass
	public static void startGateway() throws Exception {
		// The current JVM runs the single source file directly; the working directory is the
		// module's parent so the relative path resolves, and stderr is merged into the output read
		// below.
		gateway = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/sms-gateway/SmsGateway.java").directory(new File("..")).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(gateway.getInputStream(), Constants.UTF8));
		// Blocks until the first line, which must report listening, so no test sends before the
		// gateway is ready.
		String first = out.readLine();
		Assert.assertTrue("Stand-in did not start: " + first, first != null && first.contains("listening"));
		Thread reader = new Thread(() -> {
			try {
				String line;
				while ((line = out.readLine()) != null) {
					LINES.add(line);
				}
			} catch (IOException e) {
				// the stand-in was stopped
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	@AfterClass
	public static void stopGateway() throws Exception {
		if (gateway != null) {
			gateway.destroy();
			gateway.waitFor();
		}
	}

	@Test
	public void sendNexmo() throws Exception {
		checkSend(NexmoSmsSender.class, "nexmo", "34600000001", "34600000002");
	}

	@Test
	public void sendTextLocal() throws Exception {
		checkSend(TextLocalSmsSender.class, "textlocal", "34600000001", "34600000002");
	}

	@Test
	public void sendTwilio() throws Exception {
		// All four senders get the same recipients with a leading plus; the gateway records them
		// with it for these two and without it for the first two.
		checkSend(TwilioSmsSender.class, "twilio", "+34600000001", "+34600000002");
	}

	@Test
	public void sendTextmagic() throws Exception {
		checkSend(TextmagicSmsSender.class, "textmagic", "+34600000001", "+34600000002");
	}

	private void checkSend(Class<? extends SMSSender> sender, final String provider, final String... to) throws Exception {
		SMSNotifier notifier = new SMSNotifier("Test", new DefaultNotificationTexts(), createConfig(sender.getName()));
		Alert alert = new Alert(new AlertType("Disk full", Level.ERROR), Collections.singleton("JUnit"));
		Assert.assertEquals(0, notifier.notifyAlert(alert, null));
		// Formatting the same alert again gives the text the gateway should have received, without
		// hard-coding the notifier's layout.
		final String text = notifier.formatAlertText(alert, null);
		AssertWaiter.retryAssert(10, 100, () -> {
			List<String> received = new ArrayList<String>();
			for (String line : LINES) {
				Matcher m = ACCEPTED.matcher(line);
				// Lines of other providers, left by earlier tests of the class, are skipped.
				if (m.matches() && m.group(1).equals(provider)) {
					Assert.assertEquals(FROM, m.group(2));
					Assert.assertEquals(text, m.group(4));
					received.add(m.group(3));
				}
			}
			// The set comparison checks which numbers arrived and the size check catches repeats:
			// lines for a, b and a again give the right set but a size of 3, not 2.
			Assert.assertEquals(new HashSet<String>(Arrays.asList(to)), new HashSet<String>(received));
			Assert.assertEquals(to.length, received.size());
		});
	}

	private SMSConfig createConfig(String implClass) {
		Properties props = new Properties();
		props.setProperty("alert.sms.enabled", "true");
		props.setProperty("alert.sms.account.sid", "AC0123456789");
		props.setProperty("alert.sms.auth.token", "token");
		props.setProperty("alert.sms.from", FROM);
		props.setProperty("alert.sms.to", "+34600000001,+34600000002");
		props.setProperty("alert.sms.provider.class", implClass);
		PropertiesParser parser = new PropertiesParser(props, new HashSet<String>());
		return new SMSConfig(parser, new PasswordChecker(props, new HashSet<String>()));
	}
}
