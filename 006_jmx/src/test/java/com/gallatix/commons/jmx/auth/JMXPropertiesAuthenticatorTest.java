/*
 * Tests JMXPropertiesAuthenticator against users loaded from classpath:users.properties.
 * Credentials must be a String array of exactly two non-null entries, user then password. Any
 * other shape is refused with a SecurityException carrying Constants.ERROR_INVALID_CREDS. A wrong
 * password or an unknown user gets a message that names the user. On success the authenticator
 * returns a Subject whose principals include a JMXPrincipal for the user name.
 */
package com.gallatix.commons.jmx.auth;

import com.gallatix.commons.Constants;

import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import org.junit.Before;
import org.junit.Test;

public class JMXPropertiesAuthenticatorTest {

    private JMXPropertiesAuthenticator authenticator;

    @Before
    public void before() throws Exception {
        // Rebuilt before each test, so every case reads the same user file through a fresh
        // instance.
        authenticator = new JMXPropertiesAuthenticator("classpath:users.properties");
    }

    @Test
    public void sucessfulAuth1() throws Exception {
        // The principal check relies on JMXPrincipal equality by name.
        final Subject subj = authenticator.authenticate(new String[] {"admin", "admin"});
        assertTrue(subj.getPrincipals().contains(new JMXPrincipal("admin")));
    }
    @Test
    public void sucessfulAuth2() throws Exception {
        final Subject subj = authenticator.authenticate(new String[] {"silly", "billy"});
        assertTrue(subj.getPrincipals().contains(new JMXPrincipal("silly")));
    }
    @Test
    public void sucessfulAuth3() throws Exception {
        final Subject subj = authenticator.authenticate(new String[] {"admin", "admin"});
        assertTrue(subj.getPrincipals().contains(new JMXPrincipal("admin")));
    }
    @Test
    public void sucessfulAuth4() throws Exception {
        final Subject subj = authenticator.authenticate(new String[] {"kinamik", "kinamik"});
        assertTrue(subj.getPrincipals().contains(new JMXPrincipal("kinamik")));
    }

    @Test
    public void wrongPassword() throws Exception {
        try {
            // The user exists but the password does not match, which is reported differently from
            // malformed input.
            authenticator.authenticate(new String[] {"kinamik", "gobbledegook"});
            fail();
        }
        catch (SecurityException e) {
            assertEquals("Authentication refused: Invalid password for user kinamik.", e.getMessage());
        }
    }

    @Test
    public void wrongType() throws Exception {
        try {
            // A two-element array of the wrong element type gets the generic invalid-credentials
            // message, not a per-user one.
            authenticator.authenticate(new Integer[] {236, 458});
            fail("Allowed wrong type through");
        }
        catch (SecurityException e) {
            assertEquals(e.getMessage(), Constants.ERROR_INVALID_CREDS);
        }
    }

    @Test
    public void arrayNotCorrectLen() throws Exception {
        try {
            // Length is checked in both directions: arrays of three elements and of one element
            // are refused alike.
            authenticator.authenticate(new String[] {"admin", "admin", "admin"});
            fail("Allowed array of 3 elements through");
        }
        catch (SecurityException e) {
            assertEquals(e.getMessage(), Constants.ERROR_INVALID_CREDS);

        }
        try {
            authenticator.authenticate(new String[] {"admin"});
            fail("Allowed array of 3 element through");
        }
        catch (SecurityException e) {
            assertEquals(e.getMessage(), Constants.ERROR_INVALID_CREDS);
        }
    }

    @Test
    public void nullCredentials() throws Exception {
        try {
            // A null credentials object is refused with the same generic message.
            authenticator.authenticate(null);
            fail("Allowed null through");
        }
        catch (SecurityException e) {
            assertEquals(e.getMessage(), Constants.ERROR_INVALID_CREDS);
        }
    }
    @Test
    public void noUser() throws Exception {
        try {
            // A null user name counts as malformed input and gets the generic message rather than
            // the unknown-user one.
            authenticator.authenticate(new String[] {null, "billy"});
            fail("Allowed null/billy through");
        }
        catch (SecurityException e) {
            assertEquals(e.getMessage(), Constants.ERROR_INVALID_CREDS);
        }
    }
    @Test
    public void noPass() throws Exception {
        try {
            // A null password is likewise treated as malformed input.
            authenticator.authenticate(new String[] {"billy", null});
            fail("Allowed billy/null through");
        }
        catch (SecurityException e) {
            assertEquals(e.getMessage(), Constants.ERROR_INVALID_CREDS);
        }
    }
    @Test
    public void unknownUser() throws Exception {
        try {
            // A well-formed pair whose name is absent from the file gets a message naming that
            // user.
            authenticator.authenticate(new String[] {"google", "google"});
            fail("Allowed google/google through");
        }
        catch (SecurityException e) {
            assertEquals("Authentication refused: Unknown user id google.",
                    e.getMessage());
        }
    }

}
