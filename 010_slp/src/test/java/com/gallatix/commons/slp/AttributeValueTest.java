/*
 * Checks each of the four attribute value kinds (string, integer, boolean and opaque bytes) for
 * its stored value, class name and escaped form. Each escaped form is then fed to the shared
 * SLPAttributeHelper's unEscape, which must give back a value of the same kind and the same
 * content. The equality tests build two values from the same input and expect equal hash codes and
 * equals in both directions, and false against null, an unrelated String and a value built from
 * other input. One test expects the string constructor to reject each listed forbidden character
 * with the same message.
 */
package com.gallatix.commons.slp;

import com.gallatix.commons.string.ByteArrayFormatter;

import java.util.Random;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * JUnit test for <tt>AttributeValue</tt>s
 * 
 */
public class AttributeValueTest {
	/**
	 * Our <tt>SLPAttributeHelper</tt>
	 */
	private SLPAttributeHelper helper;

	/**
	 * Prepare our test
	 * 
	 * @throws Exception
	 *             if anything goes wonky
	 */
	@Before
	public void before() throws Exception {
		// unEscape receives only the escaped text, so it must work out the value kind from that
		// text alone; each round trip casts the result to the subclass it expects.
		helper = SLPAttributeHelper.getInstance();
	}

	/**
	 * Test constructor for <tt>StringAttributeValue</tt>s
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkCtorString() throws Exception {
		// The input mixes plain letters and a space with the reserved characters , < = > ( ) and
		// !, so the expected escaped form shows which characters are kept and which are replaced.
		String str = "Hallo,<=> (World)!";
		StringAttributeValue attr = new StringAttributeValue(str);
		Assert.assertEquals(str, attr.getValue());
		Assert.assertEquals("String", attr.getClassName());
		// Each reserved character becomes a backslash and its two-digit lowercase hex code, for
		// example ',' (0x2c) becomes \2c, while letters and the space pass through unchanged.
		Assert.assertEquals("Hallo\\2c\\3c\\3d\\3e \\28World\\29\\21", attr
				.getEscapedString());
		// Unescaping must return the original text, and escaping that result again must give the
		// identical string.
		StringAttributeValue attr2 = (StringAttributeValue) helper
				.unEscape(attr.getEscapedString());
		Assert.assertEquals("String", attr2.getClassName());
		Assert.assertEquals(str, attr2.getValue());
		Assert.assertEquals("Hallo\\2c\\3c\\3d\\3e \\28World\\29\\21", attr2
				.getEscapedString());
	}

	/**
	 * Test constructor for <tt>IntegerAttributeValue</tt>s
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkCtorInteger() throws Exception {
		IntegerAttributeValue attr = new IntegerAttributeValue(125);
		Assert.assertEquals(Integer.valueOf(125), attr.getValue());
		Assert.assertEquals("Integer", attr.getClassName());
		// The expected integer form is the decimal digits followed by one trailing space, and
		// unEscape must read this form back as an integer, not a string.
		Assert.assertEquals("125 ", attr.getEscapedString());
		IntegerAttributeValue attr2 = (IntegerAttributeValue) helper
				.unEscape(attr.getEscapedString());
		Assert.assertEquals("Integer", attr2.getClassName());
		Assert.assertEquals(Integer.valueOf(125), attr2.getValue());
		Assert.assertEquals("125 ", attr2.getEscapedString());
	}

	/**
	 * Test constructor for <tt>BooleanAttributeValue</tt>s
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkCtorBoolean() throws Exception {
		// Both truth values are checked; each escapes to its word plus a trailing space.
		BooleanAttributeValue attr = new BooleanAttributeValue(true);
		Assert.assertTrue(attr.getValue());
		Assert.assertEquals("Boolean", attr.getClassName());
		Assert.assertEquals("true ", attr.getEscapedString());
		BooleanAttributeValue attr2 = (BooleanAttributeValue) helper
				.unEscape(attr.getEscapedString());
		Assert.assertEquals("Boolean", attr2.getClassName());
		Assert.assertTrue(attr2.getValue());
		Assert.assertEquals("true ", attr2.getEscapedString());

		attr = new BooleanAttributeValue(false);
		Assert.assertFalse(attr.getValue());
		Assert.assertEquals("Boolean", attr.getClassName());
		Assert.assertEquals("false ", attr.getEscapedString());
		attr2 = (BooleanAttributeValue) helper.unEscape(attr.getEscapedString());
		Assert.assertEquals("Boolean", attr2.getClassName());
		Assert.assertFalse(attr2.getValue());
		Assert.assertEquals("false ", attr2.getEscapedString());
	}

	/**
	 * Test constructor for <tt>OpaqueAttributeValue</tt>s
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkCtorByteArray() throws Exception {
		// The seed is the current time, so each run signs off on different random bytes, and any
		// byte value has to survive the round trip.
		Random rand = new Random(System.currentTimeMillis());
		byte[] data = new byte[32];
		rand.nextBytes(data);
		// The expected form is a fixed backslash-delimited prefix followed by the bytes as
		// ByteArrayFormatter writes them with a backslash separator.
		String str = "\\ff\\"
				+ ByteArrayFormatter.displayByteArray(data, '\\');
		OpaqueAttributeValue attr = new OpaqueAttributeValue(data);
		Assert.assertArrayEquals(data, attr.getValue());
		Assert.assertEquals(str, attr.getEscapedString());
		Assert.assertEquals("byte[]", attr.getClassName());
		OpaqueAttributeValue attr2 = (OpaqueAttributeValue) helper
				.unEscape(attr.getEscapedString());
		Assert.assertEquals("byte[]", attr2.getClassName());
		Assert.assertArrayEquals(data, attr2.getValue());
	}

	/**
	 * Test constructor for <tt>StringAttributeValue</tt>s with bad tags
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkCtorBadTag() throws Exception {
		// Each forbidden character (newline, carriage return, tab, underscore, asterisk) gets its
		// own try block, so one case cannot hide another; Assert.fail runs only when the
		// constructor does not throw, and the message is compared exactly.
		try {
			new StringAttributeValue("Hallo\nWorld!");
			Assert.fail();
		} catch (IllegalArgumentException e) {
			Assert.assertEquals("Value cannot contain bad tags ('\\n', '\\r', '\\t', '_', '*')", e.getMessage());
		}
		try {
			new StringAttributeValue("Hallo\rWorld!");
			Assert.fail();
		} catch (IllegalArgumentException e) {
			Assert.assertEquals("Value cannot contain bad tags ('\\n', '\\r', '\\t', '_', '*')", e.getMessage());
		}
		try {
			new StringAttributeValue("Hallo\tWorld!");
			Assert.fail();
		} catch (IllegalArgumentException e) {
			Assert.assertEquals("Value cannot contain bad tags ('\\n', '\\r', '\\t', '_', '*')", e.getMessage());
		}
		try {
			new StringAttributeValue("Hallo_World!");
			Assert.fail();
		} catch (IllegalArgumentException e) {
			Assert.assertEquals("Value cannot contain bad tags ('\\n', '\\r', '\\t', '_', '*')", e.getMessage());
		}
		try {
			new StringAttributeValue("Hallo*World!");
			Assert.fail();
		} catch (IllegalArgumentException e) {
			Assert.assertEquals("Value cannot contain bad tags ('\\n', '\\r', '\\t', '_', '*')", e.getMessage());
		}

	}

	/**
	 * Test for <tt>equals</tt> / <tt>hashCode</tt> and <tt>toString</tt> for
	 * <tt>StringAttributeValue</tt>s
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkEqualsHashToStringString() throws Exception {
		String str = "Hallo,<=> (World)!";
		StringAttributeValue attr = new StringAttributeValue(str);
		StringAttributeValue attr2 = new StringAttributeValue(str);
		// Equal input must give equal hash codes, and equals must hold in both directions and with
		// itself.
		Assert.assertEquals(attr.hashCode(), attr2.hashCode());
		Assert.assertTrue(attr.equals(attr2));
		Assert.assertTrue(attr.equals(attr));
		Assert.assertTrue(attr2.equals(attr));
		Assert.assertFalse(attr.equals(null));
		Assert.assertFalse(attr.equals("gobbledegook"));
		attr2 = new StringAttributeValue("Hallo Jupiter");
		Assert.assertFalse(attr.equals(attr2));
	}

	/**
	 * Test for <tt>equals</tt> / <tt>hashCode</tt> and <tt>toString</tt> for
	 * <tt>IntegerAttributeValue</tt>s
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkEqualsHashToStringInteger() throws Exception {
		IntegerAttributeValue attr = new IntegerAttributeValue(700);
		IntegerAttributeValue attr2 = new IntegerAttributeValue(700);
		Assert.assertEquals(attr.hashCode(), attr2.hashCode());
		Assert.assertTrue(attr.equals(attr2));
		Assert.assertTrue(attr.equals(attr));
		Assert.assertTrue(attr2.equals(attr));
		Assert.assertFalse(attr.equals(null));
		Assert.assertFalse(attr.equals("gobbledegook"));
		attr2 = new IntegerAttributeValue(1700);
		Assert.assertFalse(attr.equals(attr2));
	}

	/**
	 * Test for <tt>equals</tt> / <tt>hashCode</tt> and <tt>toString</tt> for
	 * <tt>BooleanAttributeValue</tt>s
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkEqualsHashToStringBoolean() throws Exception {
		BooleanAttributeValue attr = new BooleanAttributeValue(true);
		BooleanAttributeValue attr2 = new BooleanAttributeValue(true);
		Assert.assertEquals(attr.hashCode(), attr2.hashCode());
		Assert.assertTrue(attr.equals(attr2));
		Assert.assertTrue(attr.equals(attr));
		Assert.assertTrue(attr2.equals(attr));
		Assert.assertFalse(attr.equals(null));
		Assert.assertFalse(attr.equals("gobbledegook"));
		attr2 = new BooleanAttributeValue(false);
		Assert.assertFalse(attr.equals(attr2));
	}

	/**
	 * Test for <tt>equals</tt> / <tt>hashCode</tt> and <tt>toString</tt> for
	 * <tt>OpaqueAttributeValue</tt>s
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkEqualsHashToStringOpaque() throws Exception {
		Random rand = new Random(System.currentTimeMillis());
		byte[] data = new byte[32];
		rand.nextBytes(data);
		OpaqueAttributeValue attr = new OpaqueAttributeValue(data);
		// Both values wrap the same array; the unequal pair below uses a fresh random array of the
		// same 32-byte length, so only the contents differ.
		OpaqueAttributeValue attr2 = new OpaqueAttributeValue(data);
		Assert.assertEquals(attr.hashCode(), attr2.hashCode());
		Assert.assertTrue(attr.equals(attr2));
		Assert.assertTrue(attr.equals(attr));
		Assert.assertTrue(attr2.equals(attr));
		Assert.assertFalse(attr.equals(null));
		Assert.assertFalse(attr.equals("gobbledegook"));
		byte[] data2 = new byte[32];
		rand.nextBytes(data2);
		attr2 = new OpaqueAttributeValue(data2);
		Assert.assertFalse(attr.equals(attr2));
	}
}
