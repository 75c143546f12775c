/*
 * Checks the multi-line text LoggingNotifier builds from an alert and the logger method it calls
 * for each alert level. Each expected text gives the timestamp, severity, host, application id,
 * source ids and content, one per line. The content is English because the default locale is
 * forced to English before any test runs. The send test stubs LoggerFactory's static method with
 * PowerMock before the notifier is created, so the notifier logs to a mock whose calls can then be
 * verified.
 */
package com.gallatix.commons.alerts;

import com.gallatix.commons.Constants;
import com.gallatix.commons.i18n.I18nTextFactory;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.PowerMockRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.verify;

/**
 * The javax.management classes stay outside PowerMock's own class loader.
 */
@RunWith(PowerMockRunner.class)
@PowerMockIgnore ({"javax.management.*"})
public class LoggingNotifierTest {
	
	private NotificationTexts notificationTexts;
	private String runningHost;
	private Set<String> sourceIds;
	
	@BeforeClass
	public static void beforeClass() throws Exception {
		
		// This is set once for the class so that translators fetched without an explicit locale
		// resolve to the English texts in the expected strings.
		Locale.setDefault(Locale.ENGLISH);
	}
	
	@Before
	public void before() throws Exception {
		
		notificationTexts = new DefaultNotificationTexts();
		// The expected host is the local host's canonical name, which getRunningHost must report,
		// as asserted below.
		runningHost = InetAddress.getLocalHost().getCanonicalHostName();
		
		sourceIds = new HashSet<String> ();
		sourceIds.add("SourceName");
	}
	
	@Test
	public void checkCtor() throws Exception {
						
		LoggingNotifier notifier = new LoggingNotifier ("AppId", notificationTexts);
		Alert alert = new Alert(new AlertType (Constants.NULL_OBJ_TO_BUFFER, Level.WARN), sourceIds);		
		
		
		// Lines are joined with '\n' and have no trailing newline, and the source ids appear in
		// Set.toString form, here "[SourceName]".
		assertEquals("Alert timestamp : " + alert.getTimestamp() + '\n' +
				"Alert severity  : " + "WARN" + '\n' +
				"From host       : " + notifier.getRunningHost() + '\n' +
				"Application Id  : " + "AppId" + '\n' + 
				"Source Ids      : " + "[SourceName]" + '\n' +
				"Alert content   : " + "Attempted to add null object to buffer", notifier.formatAlertText(alert, I18nTextFactory.getTranslator("com.gallatix.commons.Messages")));
		
		assertEquals(runningHost, notifier.getRunningHost());
				
		// now with a null application ID
		notifier = new LoggingNotifier (null, notificationTexts);
		alert = new Alert(new AlertType (Constants.NULL_OBJ_TO_BUFFER, Level.WARN), sourceIds);					
		
		// A null application id is printed as the literal word null, not left out.
		assertEquals("Alert timestamp : " + alert.getTimestamp() + '\n' +
				"Alert severity  : " + "WARN" + '\n' +
				"From host       : " + notifier.getRunningHost() + '\n' +
				"Application Id  : " + "null" + '\n' + 
				"Source Ids      : " + "[SourceName]" + '\n' +
				"Alert content   : " + "Attempted to add null object to buffer", notifier.formatAlertText(alert, I18nTextFactory.getTranslator("com.gallatix.commons.Messages")));
		
		// and with a null set of sourceIds
		alert = new Alert(new AlertType (Constants.NULL_OBJ_TO_BUFFER, Level.WARN), null);					
		
		// With a null source id set, the Source Ids line is dropped entirely rather than printed
		// empty.
		assertEquals("Alert timestamp : " + alert.getTimestamp() + '\n' +
				"Alert severity  : " + "WARN" + '\n' +
				"From host       : " + notifier.getRunningHost() + '\n' +				
				"Application Id  : " + "null" + '\n' + 				
				"Alert content   : " + "Attempted to add null object to buffer", notifier.formatAlertText(alert, I18nTextFactory.getTranslator("com.gallatix.commons.Messages")));		
	}
	
	@Test
	public void checkBadCtor() throws Exception {
						
		try {
			new LoggingNotifier("AppId", null);
			fail("Allowed no notification texts");
		} catch (NullPointerException e) {
			// Null notification texts are rejected at construction with this exact message.
			assertEquals("Cannot have null notification texts object", e.getMessage());
		}		
	}
	
	// LoggerFactory is prepared so its static method can be mocked, and LoggingNotifier is
	// prepared so its call to getLogger is intercepted. The i18n classes are loaded normally so
	// the message bundle still resolves.
	@PrepareForTest({LoggingNotifier.class, LoggerFactory.class})
	@PowerMockIgnore ({"com.gallatix.commons.i18n.*"})
	@Test
	public void checkSend() throws Exception {
		
		// The static mock and stub must be in place before the notifier is constructed, or it
		// would receive a real logger.
		PowerMockito.mockStatic(LoggerFactory.class);
					
		Logger logger = PowerMockito.mock(Logger.class);
		PowerMockito.when(LoggerFactory.getLogger(LoggingNotifier.class)).thenReturn(logger);
			
		LoggingNotifier notifier = new LoggingNotifier ("AppId", notificationTexts);
		Alert alert = new Alert(new AlertType (Constants.NULL_OBJ_TO_BUFFER, Level.WARN), sourceIds);
		
		// Level mapping traced by this test: WARN goes to warn, FATAL and ERROR both go to error,
		// and INFO goes to info. A null translator yields the raw English content.
		notifier.notifyAlert(alert, null); // should use WARN Level
				
		verify(logger).warn("Alert timestamp : " + alert.getTimestamp() + '\n' +
				"Alert severity  : " + "WARN" + '\n' +
				"From host       : " + notifier.getRunningHost() + '\n' +
				"Application Id  : " + "AppId" + '\n' + 
				"Source Ids      : " + "[SourceName]" + '\n' +
				"Alert content   : " + "Attempted to add null object to buffer");
		
		alert = new Alert(new AlertType (Constants.NULL_OBJ_TO_BUFFER, Level.FATAL), sourceIds);
		
		notifier.notifyAlert(alert, null); // should use ERROR Level
		
		// slf4j's Logger has no fatal method, so FATAL is logged at error. The severity line still
		// says FATAL, which keeps this text distinct from the ERROR one below.
		verify(logger).error("Alert timestamp : " + alert.getTimestamp() + '\n' +
				"Alert severity  : " + "FATAL" + '\n' +
				"From host       : " + notifier.getRunningHost() + '\n' +
				"Application Id  : " + "AppId" + '\n' + 
				"Source Ids      : " + "[SourceName]" + '\n' +
				"Alert content   : " + "Attempted to add null object to buffer");
		
		alert = new Alert(new AlertType (Constants.NULL_OBJ_TO_BUFFER, Level.ERROR), sourceIds);
		
		notifier.notifyAlert(alert, null); // should use ERROR Level
				
		// verify expects exactly one matching call, so the FATAL and ERROR calls to error are told
		// apart only by their severity lines.
		verify(logger).error("Alert timestamp : " + alert.getTimestamp() + '\n' +
				"Alert severity  : " + "ERROR" + '\n' +
				"From host       : " + notifier.getRunningHost() + '\n' +
				"Application Id  : " + "AppId" + '\n' + 
				"Source Ids      : " + "[SourceName]" + '\n' +
				"Alert content   : " + "Attempted to add null object to buffer");
		
		alert = new Alert(new AlertType (Constants.NULL_OBJ_TO_BUFFER, Level.INFO), sourceIds);
		
		notifier.notifyAlert(alert, null); // should use INFO Level
				
		verify(logger).info("Alert timestamp : " + alert.getTimestamp() + '\n' +
				"Alert severity  : " + "INFO" + '\n' +
				"From host       : " + notifier.getRunningHost() + '\n' +
				"Application Id  : " + "AppId" + '\n' + 
				"Source Ids      : " + "[SourceName]" + '\n' +
				"Alert content   : " + "Attempted to add null object to buffer");
	}	
}
