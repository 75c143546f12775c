/*
 * Checks that Password compares and hashes by the string it wraps, with null allowed as that
 * string, and that toString hides the value.
 */
package com.gallatix.commons.passwd;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test {@link Password}.
 */
public class PasswordTest {

    @Test
    public void checkPasswordEqualsHash() throws Exception {
        Password p1 = new Password("velorin");
        Password p2 = new Password("velorin");

        Assert.assertTrue(p1.equals(p2));
        Assert.assertTrue(p1.equals(p1));
        Assert.assertFalse(p1.equals(null));
        Assert.assertFalse(p1.equals("velorin"));
        Assert.assertEquals(p1.hashCode(), p2.hashCode());

        p2 = new Password("Larkspur");
        Assert.assertFalse(p1.equals(p2));
        Assert.assertNotEquals(p1.hashCode(), p2.hashCode());

        // A null password is unequal to a non-null one in either order, while two null passwords
        // are equal and share a hash.
        p2 = new Password(null);
        Assert.assertFalse(p1.equals(p2));
        Assert.assertNotEquals(p1.hashCode(), p2.hashCode());

        p1 = new Password(null);
        Assert.assertTrue(p1.equals(p2));
        Assert.assertEquals(p1.hashCode(), p2.hashCode());

        p2 = new Password("velorin");
        Assert.assertFalse(p1.equals(p2));
        Assert.assertNotEquals(p1.hashCode(), p2.hashCode());
    }

    @Test
    public void checkToString() throws Exception {
        Password pass = new Password("velorin");
        // The seven characters of "velorin" print as seven asterisks, and a null password prints
        // as an empty string.
        Assert.assertEquals("*******", pass.toString());

        pass = new Password(null);
        Assert.assertEquals("", pass.toString());
    }
}
