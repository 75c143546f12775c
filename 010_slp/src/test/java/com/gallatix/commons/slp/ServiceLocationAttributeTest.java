/*
 * Tests ServiceLocationAttribute on its own: parsing one escaped attribute, building one from an
 * id and typed values, rejecting bad ids, and equals, hashCode, toString and getEscapedString. The
 * parsed and hand-built forms use the same five values, so together the tests pin both directions
 * of the conversion. toString gives the readable unescaped form. getEscapedString gives the wire
 * form that the string constructor reads.
 */
package com.gallatix.commons.slp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class ServiceLocationAttributeTest {

	@Test
	public void checkCtor() throws Exception {
		// The \2c escape encodes a comma inside the first value, so it stays part of that string
		// instead of splitting it, as the assertion expecting "Hallo,<=> (World)!" shows.
		final String str = "(x-test-list=Hallo\\2c\\3c\\3d\\3e \\28World\\29\\21,1234 ,true ,false ,\\ff\\01\\02\\03\\04)";
		ServiceLocationAttribute attr = new ServiceLocationAttribute(str);
		Assert.assertEquals("x-test-list", attr.getId());
		List<AttributeValue<?>> values = attr.getValues();
		Assert.assertFalse(values.isEmpty());
		// The four unescaped commas give five values, and the trailing spaces after 1234, true and
		// false do not stop those being read as Integer and Boolean.
		Assert.assertEquals(5, values.size());
		Assert.assertEquals(String.class.getSimpleName(), values.get(0).getClassName());
		Assert.assertEquals("Hallo,<=> (World)!", values.get(0).getValue());
		Assert.assertEquals(Integer.class.getSimpleName(), values.get(1).getClassName());
		Assert.assertEquals(Integer.valueOf(1234), values.get(1).getValue());
		Assert.assertEquals(Boolean.class.getSimpleName(), values.get(2).getClassName());
		Assert.assertEquals(Boolean.TRUE, values.get(2).getValue());
		Assert.assertEquals(Boolean.class.getSimpleName(), values.get(3).getClassName());
		Assert.assertEquals(Boolean.FALSE, values.get(3).getValue());
		byte[] ba = new byte[] { 1, 2, 3, 4 };
		Assert.assertEquals(ba.getClass().getSimpleName(), values.get(4).getClassName());
		// The opaque value comes back as the raw bytes, without the leading \ff marker.
		Assert.assertArrayEquals(ba, (byte[]) values.get(4).getValue());
	}

	@Test
	public void checkCtor2() throws Exception {
		List<AttributeValue<?>> attrs = new ArrayList<AttributeValue<?>>();
		attrs.add(new StringAttributeValue("Hallo,<=> (World)!"));
		attrs.add(new IntegerAttributeValue(Integer.valueOf(1234)));
		attrs.add(new BooleanAttributeValue(true));
		attrs.add(new BooleanAttributeValue(false));
		byte[] ba = new byte[] { 1, 2, 3, 4 };
		attrs.add(new OpaqueAttributeValue(ba));
		String id = "x-test-list";
		// Values keep the order of the given list, which the index-based checks below depend on.
		ServiceLocationAttribute attr = new ServiceLocationAttribute(id, attrs);
		List<AttributeValue<?>> values = attr.getValues();
		Assert.assertFalse(values.isEmpty());
		Assert.assertEquals(5, values.size());
		Assert.assertEquals(String.class.getSimpleName(), values.get(0).getClassName());
		Assert.assertEquals("Hallo,<=> (World)!", values.get(0).getValue());
		Assert.assertEquals(Integer.class.getSimpleName(), values.get(1).getClassName());
		Assert.assertEquals(Integer.valueOf(1234), values.get(1).getValue());
		Assert.assertEquals(Boolean.class.getSimpleName(), values.get(2).getClassName());
		Assert.assertEquals(Boolean.TRUE, values.get(2).getValue());
		Assert.assertEquals(Boolean.class.getSimpleName(), values.get(3).getClassName());
		Assert.assertEquals(Boolean.FALSE, values.get(3).getValue());
		Assert.assertEquals(ba.getClass().getSimpleName(), values.get(4).getClassName());
		Assert.assertArrayEquals(ba, (byte[]) values.get(4).getValue());
	}

	@Test
	public void checkCtor3() throws Exception {
		String id = "x-test-keyword";
		// A null value list makes getValues return an empty list, not null.
		ServiceLocationAttribute attr = new ServiceLocationAttribute(id, null);
		Assert.assertTrue(attr.getValues().isEmpty());
		Assert.assertEquals(id, attr.getId());
	}

	/**
	 * Every id failure surfaces as ServiceLocationException with "Error code: 21" appended to the
	 * message; a null id gets the same null message whether the value list is empty or null.
	 */
	@Test
	public void checkBadCtor() throws Exception {
		List<AttributeValue<?>> attrs = new ArrayList<AttributeValue<?>>();
		try {
			new ServiceLocationAttribute(null, attrs);
			Assert.fail();
		} catch (ServiceLocationException e) {
			Assert.assertEquals("The attribute id cannot be null Error code: 21", e.getMessage());
		}
		try {
			new ServiceLocationAttribute(null, null);
			Assert.fail();
		} catch (ServiceLocationException e) {
			Assert.assertEquals("The attribute id cannot be null Error code: 21", e.getMessage());
		}
		// Newline, carriage return, tab, underscore and asterisk are each rejected in an id, and
		// all share one message, so a caller cannot tell which character failed.
		try {
			new ServiceLocationAttribute("x\ntest", null);
			Assert.fail();
		} catch (ServiceLocationException e) {
			Assert.assertEquals(
					"The attribute id contains bad tags ('\\n', '\\r', '\\t', '_' or '*') Error code: 21",
					e.getMessage());
		}
		try {
			new ServiceLocationAttribute("x\rtest", null);
			Assert.fail();
		} catch (ServiceLocationException e) {
			Assert.assertEquals(
					"The attribute id contains bad tags ('\\n', '\\r', '\\t', '_' or '*') Error code: 21",
					e.getMessage());
		}
		try {
			new ServiceLocationAttribute("x\ttest", null);
			Assert.fail();
		} catch (ServiceLocationException e) {
			Assert.assertEquals(
					"The attribute id contains bad tags ('\\n', '\\r', '\\t', '_' or '*') Error code: 21",
					e.getMessage());
		}
		try {
			new ServiceLocationAttribute("x_test", null);
			Assert.fail();
		} catch (ServiceLocationException e) {
			Assert.assertEquals(
					"The attribute id contains bad tags ('\\n', '\\r', '\\t', '_' or '*') Error code: 21",
					e.getMessage());
		}
		try {
			new ServiceLocationAttribute("x*test", null);
			Assert.fail();
		} catch (ServiceLocationException e) {
			Assert.assertEquals(
					"The attribute id contains bad tags ('\\n', '\\r', '\\t', '_' or '*') Error code: 21",
					e.getMessage());
		}
		// The single-string constructor follows a different rule: a null string raises
		// NullPointerException with no message, not ServiceLocationException.
		try {
			new ServiceLocationAttribute((String) null);
			Assert.fail();
		} catch (NullPointerException e) {
			Assert.assertNull(e.getMessage());
		}
	}

	@Test
	public void checkEqualsHashToString() throws Exception {
		final String str = "(x-test-list=Hallo\\2c\\3c\\3d\\3e \\28World\\29\\21,1234 ,true ,false ,\\ff\\01\\02\\03\\04)";
		ServiceLocationAttribute attr = new ServiceLocationAttribute(str);

		List<AttributeValue<?>> attrs = new ArrayList<AttributeValue<?>>();
		attrs.add(new StringAttributeValue("Hallo,<=> (World)!"));
		attrs.add(new IntegerAttributeValue(Integer.valueOf(1234)));
		attrs.add(new BooleanAttributeValue(true));
		attrs.add(new BooleanAttributeValue(false));
		byte[] ba = new byte[] { 1, 2, 3, 4 };
		attrs.add(new OpaqueAttributeValue(ba));
		String id = "x-test-list";
		ServiceLocationAttribute attr2 = new ServiceLocationAttribute(id, attrs);
		// The parsed and hand-built attributes must be equal both ways and share a hash code, so
		// equals and hashCode depend on content, not on which constructor made the object.
		Assert.assertTrue(attr.equals(attr2));
		Assert.assertTrue(attr.equals(attr));
		Assert.assertTrue(attr2.equals(attr));
		Assert.assertFalse(attr.equals(null));
		Assert.assertFalse(attr.equals(str));
		Assert.assertEquals(attr.hashCode(), attr2.hashCode());

		// Index 4 holds the opaque value, so attr2 now differs from attr by exactly that value.
		attrs.remove(4);
		attr2 = new ServiceLocationAttribute(id, attrs);
		Assert.assertFalse(attr.equals(attr2));
		// toString joins the unescaped values with plain commas and none of the padding spaces the
		// escaped form uses.
		Assert.assertEquals("(x-test-list=Hallo,<=> (World)!,1234,true,false)", attr2.toString());
		// The opaque value prints as hex digits with no \ff marker: bytes 1, 2, 3, 4 give
		// "01020304".
		Assert.assertEquals("(x-test-list=Hallo,<=> (World)!,1234,true,false," + "01020304" + ")",
				attr.toString());
		// Each remove(1) drops whatever has shifted into index 1, so three calls remove 1234, true
		// and false and leave only the string.
		attrs.remove(1);
		attrs.remove(1);
		attrs.remove(1);
		attr2 = new ServiceLocationAttribute(id, attrs);
		Assert.assertEquals("(x-test-list=Hallo,<=> (World)!)", attr2.toString());
		attrs.clear();
		attr2 = new ServiceLocationAttribute(id, attrs);
		// With no values, toString prints the bare id without parentheses, which is the keyword
		// form.
		Assert.assertEquals("x-test-list", attr2.toString());
	}

	@Test
	public void checkWrite() throws Exception {
		List<AttributeValue<?>> attrs = new ArrayList<AttributeValue<?>>();
		attrs.add(new StringAttributeValue("Hallo,<=> (World)!"));
		attrs.add(new IntegerAttributeValue(Integer.valueOf(1234)));
		attrs.add(new BooleanAttributeValue(true));
		attrs.add(new BooleanAttributeValue(false));
		byte[] ba = new byte[] { 1, 2, 3, 4 };
		attrs.add(new OpaqueAttributeValue(ba));
		String id = "x-test-list";
		ServiceLocationAttribute attr = new ServiceLocationAttribute(id, attrs);
		// The escaped form escapes the id too, with each '-' becoming \2d, writes the comma inside
		// the value as \2c, and adds a space before the comma after each non-string value.
		Assert.assertEquals(
				"(x\\2dtest\\2dlist=Hallo\\2c\\3c\\3d\\3e \\28World\\29\\21,1234 ,true ,false ,\\ff\\01\\02\\03\\04)",
				attr.getEscapedString());
	}

}
