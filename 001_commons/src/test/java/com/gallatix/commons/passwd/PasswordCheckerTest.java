/*
 * Checks that PasswordChecker reads passwords from Properties, deciphering encrypted ones, and
 * reports problems by adding messages to the error set given to its constructor instead of
 * throwing. Every test builds its checker on the same three properties: an encrypted copy of
 * PASSWD, PASSWD as plain text, and a value with the "enc:" prefix that is not real ciphertext.
 */
package com.gallatix.commons.passwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class PasswordCheckerTest {
	private static final String ENC_PROP = "my.enc.pass";
	private static final String NENC_PROP = "my.plain.pass";
	private static final String NPASS_PROP = "not.pass";
	private static final String PASSWD = "brown_cow";

	private Properties props;

	@Before
	public void before() throws Exception {
		PasswordEncryptor cipher = new PasswordEncryptor();
		props = new Properties();

		// encrypt yields a different string on each call, so the tests can only check that the
		// checker turns it back into PASSWD.
		String passwd = cipher.encrypt(PASSWD);
		props.setProperty(ENC_PROP, passwd);
		props.setProperty(NENC_PROP, PASSWD);
		props.setProperty(NPASS_PROP, "enc:3456.9876");
	}

	@Test
	public void checkHappyPath() throws Exception {
		Set<String> errors = new HashSet<String>();
		PasswordChecker checker = new PasswordChecker(props, errors);
		assertTrue(errors.isEmpty());

		Password pw;
		pw = checker.getClearPassword(ENC_PROP);
		assertEquals(PASSWD, pw.getPasswd());

		pw = checker.getClearPassword(NENC_PROP);
		assertEquals(PASSWD, pw.getPasswd());
	}

	@Test
	public void checkBadPasswd() throws Exception {
		Set<String> errors = new HashSet<String>();
		PasswordChecker checker = new PasswordChecker(props, errors);
		assertTrue(errors.isEmpty());

		checker.getClearPassword(NPASS_PROP);
		assertFalse(errors.isEmpty());
		// The message quotes the stored value exactly as it appears in the properties.
		assertTrue(errors.contains("The provided password - enc:3456.9876 - could not be deciphered"));
	}

	@Test
	public void checkMissingPasswd() throws Exception {
		Set<String> errors = new HashSet<String>();
		PasswordChecker checker = new PasswordChecker(props, errors);
		assertTrue(errors.isEmpty());

		checker.getClearPassword("not.a.prop");
		assertFalse(errors.isEmpty());
		// A missing key is reported by its name rather than by throwing or returning null.
		assertTrue(errors.contains("Missing property: not.a.prop"));

		errors.clear();
		// With false as the second argument a missing property is not reported, and the returned
		// Password wraps null.
		Password pw = checker.getClearPassword("not.a.prop", false);
		assertTrue(errors.isEmpty());
		assertNull(pw.getPasswd());
	}
}
