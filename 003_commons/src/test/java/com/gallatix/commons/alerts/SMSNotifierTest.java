/*
 * Tests SMSNotifier through MockSmsSender, which the notifier instantiates from the
 * alert.sms.provider.class property. Each test builds an SMSConfig with createConfig and
 * constructs the notifier. It then reaches the mock through getSender to count sent messages or
 * force failures. The tests cover threshold filtering, the formatted alert text, and the errors
 * raised when construction fails. before() must reset the mock's static init-failure flag, because
 * checkBadCtor turns it on.
 */
package com.gallatix.commons.alerts;

import com.gallatix.commons.Constants;
import com.gallatix.commons.alerts.configuration.SMSConfig;
import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SMSNotifierTest {

    private static final String TEST_SID = "ACCOUNT_SID_PLACEHOLDER";
    private static final String TEST_TOKEN = "AUTH_TOKEN_PLACEHOLDER";
    private static final String MOCK_CLASS = MockSmsSender.class.getName();
    private static final String TO_NUMBERS = "34600000002";
    private Alert warnAlert, infoAlert, errorAlert, fatalAlert;

    @Before
    public void before() throws Exception {
        // failOnInit is static on the mock and checkBadCtor leaves it true; without this reset,
        // any test that ran after it would fail in the constructor.
        MockSmsSender.setFailOnInit(false);
        Set<String> sourceIds = new HashSet<String>();
        sourceIds.add("JUnit");
        warnAlert = new Alert(new AlertType("This is a unit test message", Level.WARN), sourceIds);
        infoAlert = new Alert(new AlertType("This is a unit test message", Level.INFO), sourceIds);
        errorAlert = new Alert(new AlertType("This is a unit test message", Level.ERROR), sourceIds);
        fatalAlert = new Alert(new AlertType("This is a unit test message", Level.FATAL), sourceIds);
    }

    @Test
    public void checkCtorSend() throws Exception {

        // The threshold is WARN, so WARN, ERROR and FATAL alerts reach the sender and INFO does
        // not.
        SMSNotifier notifier = new SMSNotifier("Test", new DefaultNotificationTexts(), createConfig("Test", TO_NUMBERS, TEST_SID,
                TEST_TOKEN, MOCK_CLASS, Level.WARN));
        MockSmsSender sender = (MockSmsSender) notifier.getSender();
        Assert.assertEquals(0, notifier.notifyAlert(warnAlert, null));
        Assert.assertEquals(0, notifier.notifyAlert(errorAlert, null));
        Assert.assertEquals(0, notifier.notifyAlert(fatalAlert, null));
        // notifyAlert still returns 0 for an INFO alert below the threshold; the message count of
        // 3 on the next line is what shows that it was not sent.
        Assert.assertEquals(0, notifier.notifyAlert(infoAlert, null)); // Outside of threshold
        Assert.assertEquals(3, sender.getMessageCount());
        // Expected layout: "App: <application id>, host: <local host>, Source: <source ids>,
        // <timestamp> > <LEVEL> - <text>". The single source here renders as "[JUnit]".
        Assert.assertEquals("App: Test, host: " + Constants.localHostFullName + ", Source: [JUnit], " + errorAlert.getTimestamp() + " > ERROR - "
                + "This is a unit test message", notifier.formatAlertText(errorAlert, null));
        // With a null source set the Source field is empty, with no brackets; warnAlert is
        // reassigned too, but nothing later in this test uses it.
        Alert alert = warnAlert = new Alert(new AlertType("This is a unit test message", Level.WARN), null);
        Assert.assertEquals("App: Test, host: " + Constants.localHostFullName + ", Source: , " + alert.getTimestamp() + " > WARN - "
                + "This is a unit test message", notifier.formatAlertText(alert, null));
        // Changes only the App field of later texts. With an empty source set, Source is again
        // blank, and passing a translator does not alter this text.
        notifier.setApplicationId("SMSTest");
        alert = warnAlert = new Alert(new AlertType("This is a unit test message", Level.WARN), new HashSet<String>());
        Assert.assertEquals("App: SMSTest, host: " + Constants.localHostFullName + ", Source: , " + alert.getTimestamp() + " > WARN - "
                + "This is a unit test message",
                notifier.formatAlertText(alert, I18nTextFactory.getTranslator("com.gallatix.commons.Messages")));
    }

    @Test
    public void checkBadCtor() throws Exception {

        // Three construction failures are checked in turn: null texts give a NullPointerException,
        // an unloadable provider class gives a NotificationException, and a provider that fails on
        // init passes its own message up unchanged.
        try {
            new SMSNotifier("Test", null, createConfig("Test", TO_NUMBERS, TEST_SID,
                    TEST_TOKEN, MOCK_CLASS, Level.WARN));
            Assert.fail("Null message texts");
        } catch (NullPointerException e) {
            Assert.assertEquals("Cannot have null notification texts object", e.getMessage());
        }

        try {
            new SMSNotifier("Test", new DefaultNotificationTexts(), createConfig("Test", TO_NUMBERS, TEST_SID,
                    TEST_TOKEN, "non.extant.SenderClass", Level.WARN));
            Assert.fail("Null message texts");
        } catch (NotificationException e) {
            Assert.assertEquals("Failed to instatiate provider non.extant.SenderClass", e.getMessage());
        }

        try {
            MockSmsSender.setFailOnInit(true);
            new SMSNotifier("Test", new DefaultNotificationTexts(), createConfig("Test", TO_NUMBERS, TEST_SID,
                    TEST_TOKEN, MOCK_CLASS, Level.WARN));
            Assert.fail("Provider init failure");
        } catch (NotificationException e) {
            Assert.assertEquals("Forced failure", e.getMessage());
        }
    }

    @Test
    public void checkSendFailure() throws Exception {
        SMSNotifier notifier = new SMSNotifier("Test", new DefaultNotificationTexts(), createConfig("Test", TO_NUMBERS, TEST_SID,
                TEST_TOKEN, MOCK_CLASS, Level.WARN));
        MockSmsSender sender = (MockSmsSender) notifier.getSender();
        Assert.assertEquals(0, notifier.notifyAlert(warnAlert, null));
        // This flag is set on this sender instance, unlike the static init flag, so it does not
        // outlast the test. The next send is expected to return 1, while the successful send above
        // returned 0.
        sender.setFailOnSend(true);
        Assert.assertEquals(1, notifier.notifyAlert(warnAlert, null));
    }

    /**
     * Builds an enabled SMS config that uses the given provider class, with the threshold written
     * as the Level's name (for example "WARN"). The config has its own error set, so each notifier
     * gets a fresh one.
     */
    private SMSConfig createConfig(String from, String toNumbers, String authSid, String authToken, String implClass, Level thresh) {
        Properties props = new Properties();
        props.setProperty("alert.sms.enabled", "true");
        props.setProperty("alert.sms.account.sid", authSid);
        props.setProperty("alert.sms.from", from);
        props.setProperty("alert.sms.threshold", thresh.name());
        props.setProperty("alert.sms.auth.token", authToken);
        props.setProperty("alert.sms.provider.class", implClass);
        props.setProperty("alert.sms.to", toNumbers);
        Set<String> errors = new HashSet<String>();
        PropertiesParser parser = new PropertiesParser(props, errors);
        PasswordChecker checker = new PasswordChecker(props, errors);
        return new SMSConfig(parser, checker);
    }
}
