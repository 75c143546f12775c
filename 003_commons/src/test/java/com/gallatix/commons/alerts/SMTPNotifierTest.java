/*
 * Tests SMTPNotifier through its two construction routes: a JNDI name resolved to a javax.mail
 * Session, and an SMTPConfig built from alert.smtp.* properties. Each test starts with before()
 * binding two real sessions in the mock JNDI context, one plain and one carrying authentication
 * properties. The send tests replace the static Session.getInstance with a PowerMock stub that
 * hands back a mocked Session and Transport, then capture the Message passed to sendMessage and
 * compare its body text. notifyAlert is expected to return 0 on success or below threshold and 1
 * when connect or send throws, and after() resets the mocks so no stubbing carries into the next
 * test.
 */
package com.gallatix.commons.alerts;

import com.gallatix.commons.Constants;
import com.gallatix.commons.alerts.configuration.SMTPConfig;
import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.Matchers;
import org.mockito.Mockito;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.PowerMockRunner;

/**
 * PowerMockRunner is needed so the static Session.getInstance can be stubbed; javax.management
 * classes are left to the system class loader instead of PowerMock's.
 */
@RunWith(PowerMockRunner.class)
@PowerMockIgnore({"javax.management.*"})
public class SMTPNotifierTest {
	// Bound in before() to a session that only sets the SMTP host.
	private static final String JNDI_NAME = "mail/session";
	// Bound in before() to a session built from mailProps, which enables SMTP auth with user,
	// password and sender.
	private static final String JNDI_NAME2 = "mail/session2";
	private static final String SRC_ID = "test.feed";
	private static final String MAIL_TO = "recipient@mail.example.com";
	private static final String PASS = "password";
	private static final String USER = "user";
	private static final String MAIL_FROM = "sender@mail.example.com";
	private static final String MAIL_HOST = "localhost";

	// Shared by before() and the send tests: the mocked Session returns these properties from
	// getProperties, so the notifier sees the authenticated settings even in the no-auth tests.
	private Properties mailProps;
	// Held in fields rather than locals so after() can reset them once the test ends.
	private Session session;
	private Transport transport;

	@After
	public void after() throws Exception {
		// Only the PowerMock send tests assign these fields, so the JNDI and config tests leave
		// them null.
		if (session != null) {
			Mockito.reset(session);
			session = null;
		}
		if (transport != null) {
			Mockito.reset(transport);
			transport = null;
		}
	}

	@Before
	public void before() throws Exception {
		// Any InitialContext created later, including the one the notifier builds for its JNDI
		// lookup, goes through MockInitialContextFactory because of this system property.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, MockInitialContextFactory.class.getName());
		// Setup JNDI for the tests
		Properties props = new Properties();
		props.setProperty("mail.smtp.host", "localhost");
		// Session.getInstance returns a new session rather than the shared default, so the two
		// bound sessions keep separate properties.
		Session mailSession = Session.getInstance(props);
		MockInitialContextFactory.bind(JNDI_NAME, mailSession);

		// Setup JNDI for the tests (for auth)
		this.mailProps = new Properties();
		this.mailProps.setProperty("mail.smtp.host", "localhost");
		this.mailProps.setProperty("mail.smtp.auth", "true");
		this.mailProps.setProperty("mail.smtp.user", USER);
		this.mailProps.setProperty("mail.smtp.password", PASS);
		this.mailProps.setProperty("mail.smtp.from", MAIL_FROM);
		// A distinct Properties object backs the second session; mailProps is kept for the mocked
		// getProperties in the send tests.
		Session mailSession2 = Session.getInstance(this.mailProps);
		MockInitialContextFactory.bind(JNDI_NAME2, mailSession2);
	}

	@Test
	public void testJndiSimple() throws Exception {
		// single recipient
		SMTPNotifier notifier = new SMTPNotifier(SRC_ID, new DefaultNotificationTexts(), JNDI_NAME, MAIL_TO, Level.WARN);
		Assert.assertEquals(SRC_ID, notifier.getApplicationId());
		Assert.assertEquals(Level.WARN, notifier.getThreshold());
		// MAIL_TO is a single address, so exactly one recipient entry is expected.
		Assert.assertEquals(1L, notifier.getMailTo().size());
		// The authenticated session under JNDI_NAME2 must also be accepted by the same
		// constructor.
		notifier = new SMTPNotifier(SRC_ID, new DefaultNotificationTexts(), JNDI_NAME2, MAIL_TO, Level.WARN);
		Assert.assertEquals(Level.WARN, notifier.getThreshold());
	}

	// Null texts fail with a NullPointerException carrying a fixed message, while a null or empty
	// recipient or JNDI name fails with a NotificationException, so an empty string is rejected
	// the same way as null.
	@Test
	public void checkJndiCtorFail() throws Exception {
		// no valid notification texts object
		try {
			new SMTPNotifier(SRC_ID, null, JNDI_NAME, MAIL_TO, Level.WARN);
			Assert.fail("Accepted empty notification texts");
		} catch (NullPointerException e) {
			Assert.assertEquals("Cannot have null notification texts object", e.getMessage());
		}
		// null recipients
		try {
			new SMTPNotifier(SRC_ID, new DefaultNotificationTexts(), JNDI_NAME, null, Level.WARN);
			Assert.fail("Accepted empty mail to");
		} catch (NotificationException e) {
			Assert.assertTrue(e.getMessage().startsWith("One or more mandatory initialization parameters are null"));
		}
		// no blank recipients
		try {
			new SMTPNotifier(SRC_ID, new DefaultNotificationTexts(), JNDI_NAME, "", Level.WARN);
			Assert.fail("Accepted empty mail to");
		} catch (NotificationException e) {
			Assert.assertTrue(e.getMessage().startsWith("One or more mandatory initialization parameters are null"));
		}
		// no jndi name
		try {
			new SMTPNotifier(SRC_ID, new DefaultNotificationTexts(), null, MAIL_TO, Level.WARN);
			Assert.fail("Accepted empty jndi name");
		} catch (NotificationException e) {
			Assert.assertTrue(e.getMessage().startsWith("One or more mandatory initialization parameters are null"));
		}
		// no jndi name
		try {
			new SMTPNotifier(SRC_ID, new DefaultNotificationTexts(), "", MAIL_TO, Level.WARN);
			Assert.fail("Accepted empty jndi name");
		} catch (NotificationException e) {
			Assert.assertTrue(e.getMessage().startsWith("One or more mandatory initialization parameters are null"));
		}
	}

	@Test
	public void testJndiFailWrongJndiName() throws Exception {
		try {
			// An unbound name makes the constructor pass the NameNotFoundException up from the
			// lookup, with the bad name as its message.
			new SMTPNotifier(SRC_ID, new DefaultNotificationTexts(), "bail/out", MAIL_TO, Level.WARN);
			Assert.fail("Accepted bad jndi name");
		} catch (NamingException e) {
			Assert.assertTrue(e instanceof NameNotFoundException);
			Assert.assertEquals("bail/out", e.getMessage());
		}
	}

	@Test
	public void testHostSimpleWithAuth() throws Exception {
		// Boolean.TRUE.booleanValue() is simply true, selecting the authenticated configuration.
		SMTPNotifier notifier = new SMTPNotifier(SRC_ID, new DefaultNotificationTexts(),
				createConfig(MAIL_HOST, USER, PASS, Boolean.TRUE.booleanValue(), MAIL_FROM, MAIL_TO, Level.WARN));
		Assert.assertEquals(SRC_ID, notifier.getApplicationId());
		Assert.assertEquals(1L, notifier.getMailTo().size());
	}

	@Test
	public void testHostSimpleWithNoAuth() throws Exception {
		SMTPNotifier notifier = new SMTPNotifier(SRC_ID, new DefaultNotificationTexts(),
				createConfig(MAIL_HOST, null, null, Boolean.FALSE.booleanValue(), MAIL_FROM, MAIL_TO, Level.WARN));
		Assert.assertEquals(SRC_ID, notifier.getApplicationId());
		Assert.assertEquals(1L, notifier.getMailTo().size());
		// addMailTo appends, so the list grows from one to two entries.
		notifier.addMailTo("other@mail.example.com");
		Assert.assertEquals(2L, notifier.getMailTo().size());
		// setMailTo replaces the whole list: afterwards only the new address remains, at index 0.
		notifier.setMailTo("other@mail.example.com");
		Assert.assertEquals(1L, notifier.getMailTo().size());
		Assert.assertEquals("other@mail.example.com", notifier.getMailTo().get(0));
	}

	@Test
	public void checkHostCtorFails() throws Exception {
		// no valid notification texts object
		try {
			// The null texts check fires even when the config itself is valid.
			new SMTPNotifier(SRC_ID, null,
					createConfig(MAIL_HOST, USER, PASS, Boolean.TRUE.booleanValue(), MAIL_FROM, MAIL_TO, Level.WARN));
			Assert.fail("Accepted empty notification texts");
		} catch (NullPointerException e) {
			Assert.assertEquals("Cannot have null notification texts object", e.getMessage());
		}
	}

	// The notifier, Session and Transport are prepared so PowerMock can intercept the static
	// Session call made inside SMTPNotifier and stub the Transport mock; the i18n package stays
	// outside PowerMock's class loader.
	@PrepareForTest({ SMTPNotifier.class, Session.class, Transport.class })
	@PowerMockIgnore({ "com.gallatix.commons.i18n.*" })
	@Test
	public void checkSendSuccess() throws Exception {
		// Setup session mock
		PowerMockito.mockStatic(Session.class);
		this.session = PowerMockito.mock(Session.class);
		// The stub matches only when the notifier passes a null Authenticator; with a non-null one
		// the mocked static call would return null instead of this session.
		PowerMockito.when(Session.getInstance(Matchers.any(Properties.class), Matchers.isNull(Authenticator.class)))
				.thenReturn(this.session);
		PowerMockito.when(this.session.getProperties()).thenReturn(this.mailProps);
		// Setup transport mock
		this.transport = PowerMockito.mock(Transport.class);
		// Only the "smtp" protocol yields the mocked transport; any other protocol name gets null
		// from the mock.
		PowerMockito.when(this.session.getTransport(Matchers.eq("smtp"))).thenReturn(this.transport);
		// The authenticated path is expected to use the three-argument connect with host, user and
		// password from the config.
		PowerMockito.doNothing().when(this.transport).connect(Matchers.eq(MAIL_HOST), Matchers.eq(USER),
				Matchers.eq(PASS));
		// The captors record the single sendMessage call so its message and recipient array can be
		// checked after notifyAlert returns.
		ArgumentCaptor<Message> msgCaptor = ArgumentCaptor.forClass(Message.class);
		ArgumentCaptor<Address[]> addrCaptor = ArgumentCaptor.forClass(Address[].class);
		PowerMockito.doNothing().when(this.transport).sendMessage(Matchers.any(Message.class),
				Matchers.any(Address[].class));
		// Set up notifier
		SMTPNotifier notifier = new SMTPNotifier(SRC_ID, new DefaultNotificationTexts(),
				createConfig(MAIL_HOST, USER, PASS, Boolean.TRUE.booleanValue(), MAIL_FROM, MAIL_TO, Level.WARN));
		// Send email
		Set<String> sourceIds = new HashSet<>();
		sourceIds.add("test");
		Alert alert = new Alert(new AlertType(Constants.NULL_OBJ_TO_BUFFER, Level.WARN), sourceIds);
		// A WARN alert meets the WARN threshold, so it is sent, and 0 is the success code.
		Assert.assertEquals(0L, notifier.notifyAlert(alert, null));
		// Check what was sent
		Mockito.verify(this.transport).sendMessage(msgCaptor.capture(), addrCaptor.capture());
		Message message = msgCaptor.getValue();
		Assert.assertNotNull(message);
		Assert.assertEquals("text/plain", message.getContentType());
		// The body uses fixed-width labels, prints the source id set in its toString form
		// "[test]", takes the content text for NULL_OBJ_TO_BUFFER from DefaultNotificationTexts
		// and ends with a blank line.
		Assert.assertEquals("Alert timestamp : " + alert.getTimestamp() + "\n" + "Alert severity  : WARN\n"
				+ "From host       : " + notifier.getRunningHost() + "\n" + "Application Id  : " + SRC_ID + "\n"
				+ "Source Ids      : [test]\n" + "Alert content   : Attempted to add null object to buffer\n\n",
				message.getContent());
		// One recipient in the config gives a one-element address array.
		Assert.assertEquals(1L, addrCaptor.getValue().length);
	}

	@PrepareForTest({ SMTPNotifier.class, Session.class, Transport.class })
	@PowerMockIgnore({ "com.gallatix.commons.i18n.*" })
	@Test
	public void checkSendSuccessNoAuth() throws Exception {
		// Setup session mock
		PowerMockito.mockStatic(Session.class);
		this.session = PowerMockito.mock(Session.class);
		PowerMockito.when(Session.getInstance(Matchers.any(Properties.class), Matchers.isNull(Authenticator.class)))
				.thenReturn(this.session);
		PowerMockito.when(this.session.getProperties()).thenReturn(this.mailProps);
		// Setup transport mock
		this.transport = PowerMockito.mock(Transport.class);
		PowerMockito.when(this.session.getTransport(Matchers.eq("smtp"))).thenReturn(this.transport);
		// With auth off, the zero-argument connect is the expected call; doNothing matches what a
		// mock does by default but names the call.
		PowerMockito.doNothing().when(this.transport).connect();
		ArgumentCaptor<Message> msgCaptor = ArgumentCaptor.forClass(Message.class);
		ArgumentCaptor<Address[]> addrCaptor = ArgumentCaptor.forClass(Address[].class);
		PowerMockito.doNothing().when(this.transport).sendMessage(Matchers.any(Message.class),
				Matchers.any(Address[].class));
		// Set up notifier
		SMTPNotifier notifier = new SMTPNotifier(SRC_ID, new DefaultNotificationTexts(),
				createConfig(MAIL_HOST, null, null, Boolean.FALSE.booleanValue(), MAIL_FROM, MAIL_TO, Level.WARN));
		// Send email
		Set<String> sourceIds = new HashSet<>();
		sourceIds.add("test");
		Alert alert = new Alert(new AlertType(Constants.NULL_OBJ_TO_BUFFER, Level.WARN), sourceIds);
		Assert.assertEquals(0L, notifier.notifyAlert(alert, null));
		// Check what was sent
		Mockito.verify(this.transport).sendMessage(msgCaptor.capture(), addrCaptor.capture());
		Message message = msgCaptor.getValue();
		Assert.assertNotNull(message);
		Assert.assertEquals("text/plain", message.getContentType());
		Assert.assertEquals("Alert timestamp : " + alert.getTimestamp() + "\n" + "Alert severity  : WARN\n"
				+ "From host       : " + notifier.getRunningHost() + "\n" + "Application Id  : " + SRC_ID + "\n"
				+ "Source Ids      : [test]\n" + "Alert content   : Attempted to add null object to buffer\n\n",
				message.getContent());
		Assert.assertEquals(1L, addrCaptor.getValue().length);
	}

	@PrepareForTest({ SMTPNotifier.class, Session.class, Transport.class })
	@PowerMockIgnore({ "com.gallatix.commons.i18n.*" })
	@Test
	public void checkSendSuccessbelowThreshold() throws Exception {
		// Setup session mock
		PowerMockito.mockStatic(Session.class);
		this.session = PowerMockito.mock(Session.class);
		PowerMockito.when(Session.getInstance(Matchers.any(Properties.class), Matchers.isNull(Authenticator.class)))
				.thenReturn(this.session);
		// No transport is stubbed here, because a below-threshold alert should not reach the
		// sending code.
		PowerMockito.when(this.session.getProperties()).thenReturn(this.mailProps);
		// Set up notifier
		SMTPNotifier notifier = new SMTPNotifier(SRC_ID, new DefaultNotificationTexts(),
				createConfig(MAIL_HOST, null, null, Boolean.FALSE.booleanValue(), MAIL_FROM, MAIL_TO, Level.WARN));
		// Send email
		Set<String> sourceIds = new HashSet<>();
		sourceIds.add("test");
		// INFO is below the WARN threshold, and the 0 result shows that a skipped alert still
		// counts as success.
		Alert alert = new Alert(new AlertType(Constants.NULL_OBJ_TO_BUFFER, Level.INFO), sourceIds);
		Assert.assertEquals(0L, notifier.notifyAlert(alert, null));
	}

	@PrepareForTest({ SMTPNotifier.class, Session.class, Transport.class })
	@PowerMockIgnore({ "com.gallatix.commons.i18n.*" })
	@Test
	public void checkConnectFailure() throws Exception {
		// Setup session mock
		PowerMockito.mockStatic(Session.class);
		this.session = PowerMockito.mock(Session.class);
		PowerMockito.when(Session.getInstance(Matchers.any(Properties.class), Matchers.isNull(Authenticator.class)))
				.thenReturn(this.session);
		PowerMockito.when(this.session.getProperties()).thenReturn(this.mailProps);
		// Setup transport mock
		this.transport = PowerMockito.mock(Transport.class);
		PowerMockito.when(this.session.getTransport(Matchers.eq("smtp"))).thenReturn(this.transport);
		// Connect throws, and notifyAlert must turn this into the return code 1 rather than
		// throwing.
		PowerMockito.doThrow(new MessagingException()).when(this.transport).connect(Matchers.eq(MAIL_HOST),
				Matchers.eq(USER), Matchers.eq(PASS));
		// Set up notifier
		SMTPNotifier notifier = new SMTPNotifier(SRC_ID, new DefaultNotificationTexts(),
				createConfig(MAIL_HOST, USER, PASS, Boolean.TRUE.booleanValue(), MAIL_FROM, MAIL_TO, Level.WARN));
		// Send email
		Set<String> sourceIds = new HashSet<>();
		sourceIds.add("test");
		Alert alert = new Alert(new AlertType(Constants.NULL_OBJ_TO_BUFFER, Level.WARN), sourceIds);
		Assert.assertEquals(1L, notifier.notifyAlert(alert, null));
	}

	@PrepareForTest({ SMTPNotifier.class, Session.class, Transport.class })
	@PowerMockIgnore({ "com.gallatix.commons.i18n.*" })
	@Test
	public void checkSendFailure() throws Exception {
		// Setup session mock
		PowerMockito.mockStatic(Session.class);
		this.session = PowerMockito.mock(Session.class);
		PowerMockito.when(Session.getInstance(Matchers.any(Properties.class), Matchers.isNull(Authenticator.class)))
				.thenReturn(this.session);
		PowerMockito.when(this.session.getProperties()).thenReturn(this.mailProps);
		// Setup transport mock
		this.transport = PowerMockito.mock(Transport.class);
		PowerMockito.when(this.session.getTransport(Matchers.eq("smtp"))).thenReturn(this.transport);
		PowerMockito.doNothing().when(this.transport).connect(Matchers.eq(MAIL_HOST), Matchers.eq(USER),
				Matchers.eq(PASS));
		// Connect succeeds but sendMessage throws; this failure is also reported as 1.
		PowerMockito.doThrow(new MessagingException()).when(this.transport).sendMessage(Matchers.any(Message.class),
				Matchers.any(Address[].class));
		// Set up notifier
		SMTPNotifier notifier = new SMTPNotifier(SRC_ID, new DefaultNotificationTexts(),
				createConfig(MAIL_HOST, USER, PASS, Boolean.TRUE.booleanValue(), MAIL_FROM, MAIL_TO, Level.WARN));
		// Send email
		Set<String> sourceIds = new HashSet<>();
		sourceIds.add("test");
		Alert alert = new Alert(new AlertType(Constants.NULL_OBJ_TO_BUFFER, Level.WARN), sourceIds);
		Assert.assertEquals(1L, notifier.notifyAlert(alert, null));
	}

	// Builds an SMTPConfig the way production parsing would, turning each argument into an
	// alert.smtp.* property and throwing ConfigurationException if parsing reports errors.
	private SMTPConfig createConfig(String mailHost, String user, String pass, boolean auth, String mailFrom,
			String mailTo, Level threshold) throws Exception {
		// Create config
		Properties props = new Properties();
		// enabled and threshold are always set, so only the optional values differ between calls.
		props.setProperty("alert.smtp.enabled", "true");
		props.setProperty("alert.smtp.authenticated", Boolean.toString(auth));
		// Blank values are left out rather than set to empty strings, so SMTPConfig sees them as
		// absent. For example, the no-auth tests pass null user and password, and neither key is
		// written.
		if (StringUtils.isNotBlank(mailFrom)) {
			props.setProperty("alert.smtp.from", mailFrom);
		}
		if (StringUtils.isNotBlank(mailHost)) {
			props.setProperty("alert.smtp.host", mailHost);
		}
		if (StringUtils.isNotBlank(pass)) {
			props.setProperty("alert.smtp.password", pass);
		}
		if (StringUtils.isNotBlank(mailTo)) {
			props.setProperty("alert.smtp.to", mailTo);
		}
		props.setProperty("alert.smtp.threshold", threshold.name());
		if (StringUtils.isNotBlank(user)) {
			props.setProperty("alert.smtp.user", user);
		}

		// Create error container
		Set<String> errors = new HashSet<>();
		// The parser and the password checker share one error set, so problems found by either end
		// up in the same place.
		PropertiesParser parser = new PropertiesParser(props, errors);
		PasswordChecker checker = new PasswordChecker(props, errors);
		SMTPConfig config = null;
		// Exceptions from the constructor are only printed; the outcome depends on whether the
		// shared error set is empty.
		try {
			config = new SMTPConfig(parser, checker);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For example, one error from the parser and one from the checker both go into the
		// ConfigurationException.
		if (errors.isEmpty()) {
			return config;
		} else {
			throw new ConfigurationException(errors);
		}
	}
}
