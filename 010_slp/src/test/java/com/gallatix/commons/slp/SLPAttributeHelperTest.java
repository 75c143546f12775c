/*
 * Exercises SLPAttributeHelper, which converts between an escaped SLP attribute list string and a
 * list of ServiceLocationAttribute objects. checkLists parses a three-entry string holding a bare
 * keyword, a single-valued attribute and a multi-valued attribute, then checks each id, value type
 * and value. reverseList builds the same three attributes by hand, serializes them, parses the
 * result back and requires both the lists and the strings to match. Reading and writing must
 * therefore stay exact inverses of each other.
 */
package com.gallatix.commons.slp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class SLPAttributeHelperTest {
	private SLPAttributeHelper helper = SLPAttributeHelper.getInstance();

	@Test
	public void checkLists() throws Exception {
		// A backslash plus two hex digits stands for one character, which the assertions below
		// show decoding to '-' in ids and to punctuation in values; the last value uses SLP's
		// opaque form, a leading \ff followed by escaped bytes.
		final String str = "x\\2dtest\\2dtext1,(x\\2dtest\\2dtext2=Boo To The Goose),"
				+ "(x\\2dtest\\2dlist=Hallo\\3c\\3d\\3e \\28World\\29\\21,1234 ,true ,false ,\\ff\\01\\02\\03\\04)";
		List<ServiceLocationAttribute> list = helper.readFromList(str);
		Assert.assertNotNull(list);
		Assert.assertFalse(list.isEmpty());
		// Entries split only on top-level commas, so the commas inside the last parenthesised
		// group separate values, not attributes.
		Assert.assertEquals(3, list.size());

		Assert.assertEquals("x-test-text1", list.get(0).getId());
		// A bare id without parentheses is a keyword attribute and carries no values.
		Assert.assertTrue(list.get(0).getValues().isEmpty());

		Assert.assertEquals("x-test-text2", list.get(1).getId());
		List<AttributeValue<?>> values = list.get(1).getValues();
		Assert.assertFalse(values.isEmpty());
		Assert.assertEquals(1, values.size());
		Assert.assertEquals(String.class.getSimpleName(), values.get(0).getClassName());
		Assert.assertEquals("Boo To The Goose", values.get(0).getValue());
		values.clear();

		Assert.assertEquals("x-test-list", list.get(2).getId());
		values = list.get(2).getValues();
		Assert.assertFalse(values.isEmpty());
		// Values are typed from their text: 1234 becomes Integer, true and false become Boolean,
		// the \ff run becomes byte[], and anything else stays String.
		Assert.assertEquals(5, values.size());
		Assert.assertEquals(String.class.getSimpleName(), values.get(0).getClassName());
		Assert.assertEquals("Hallo<=> (World)!", values.get(0).getValue());
		Assert.assertEquals(Integer.class.getSimpleName(), values.get(1).getClassName());
		Assert.assertEquals(Integer.valueOf(1234), values.get(1).getValue());
		Assert.assertEquals(Boolean.class.getSimpleName(), values.get(2).getClassName());
		Assert.assertEquals(Boolean.TRUE, values.get(2).getValue());
		Assert.assertEquals(Boolean.class.getSimpleName(), values.get(3).getClassName());
		Assert.assertEquals(Boolean.FALSE, values.get(3).getValue());
		byte[] ba = new byte[] { 1, 2, 3, 4 };
		Assert.assertEquals(ba.getClass().getSimpleName(), values.get(4).getClassName());
		Assert.assertArrayEquals(ba, (byte[]) values.get(4).getValue());
	}

	@Test
	public void reverseList() throws Exception {
		List<ServiceLocationAttribute> list = new ArrayList<ServiceLocationAttribute>();
		// A null value list is accepted and yields a keyword attribute.
		list.add(new ServiceLocationAttribute("x-test-text1", null));

		List<AttributeValue<?>> attrs = new ArrayList<AttributeValue<?>>();
		attrs.add(new StringAttributeValue("Boo To The Goose"));
		list.add(new ServiceLocationAttribute("x-test-text2", attrs));

		attrs = new ArrayList<AttributeValue<?>>();
		attrs.add(new StringAttributeValue("Hallo<=> (World)!"));
		attrs.add(new IntegerAttributeValue(1234));
		attrs.add(new BooleanAttributeValue(true));
		attrs.add(new BooleanAttributeValue(false));
		byte[] ba = new byte[] { 1, 2, 3, 4 };
		attrs.add(new OpaqueAttributeValue(ba));
		list.add(new ServiceLocationAttribute("x-test-list", attrs));

		// The writer must reproduce this exact spacing, including the space before each comma that
		// follows the integer and boolean values.
		final String str = "x\\2dtest\\2dtext1,(x\\2dtest\\2dtext2=Boo To The Goose),(x\\2dtest\\2dlist=Hallo\\3c\\3d\\3e \\28World\\29\\21,1234 ,true ,false ,\\ff\\01\\02\\03\\04)";

		Assert.assertEquals(str, helper.getAttributesString(list));

		List<ServiceLocationAttribute> list2 = helper.readFromList(str);
		Assert.assertNotNull(list2);
		Assert.assertEquals(3, list2.size());

		// The two lists hold different instances, so this relies on
		// ServiceLocationAttribute.equals comparing id and values.
		Assert.assertEquals(list, list2);
		Assert.assertEquals(str, helper.getAttributesString(list2));
	}

}
