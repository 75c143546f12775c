/*
 * Tests for TranslatorTag run against a mock page context. Each test builds a fresh tag, gives it
 * the context, a bundle name, a msg and optional positional args, calls doEndTag, and compares the
 * text the mock writer captured. One test makes the writer fail and expects a JspException.
 * Another parses the tag library descriptor instead of running the tag.
 */
package com.gallatix.commons.web.i18n.tags;

import com.gallatix.commons.Constants;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

public class TranslatorTagTest {

	/**
	 * before() creates a new MockPageContext for each test, so the captured output starts empty
	 * and each assertion sees only that test's text.
	 */
	private PageContext context;

	@Before
	public void before() throws Exception {

		// Stub JspContext & JspWriter
		context = new MockPageContext();
	}

	@Test
	public void checkSimpleTranslate() throws Exception {

		TranslatorTag tag = new TranslatorTag();
		assertNotNull(tag);
		tag.setPageContext(context);
		tag.setBundle("com.gallatix.commons.Messages");
		// arg1 fills placeholder {0}, so the expected output is the bundle's text with prop.name
		// substituted.
		tag.setMsg(Constants.ERROR_MISSING_PROPERTY_PREFIX);
		tag.setArg1("prop.name");

		tag.doEndTag();
		assertEquals("Missing property: prop.name", context.getOut().toString());
	}

	@Test
	public void checkTranslateNoArgs() throws Exception {

		TranslatorTag tag = new TranslatorTag();
		assertNotNull(tag);
		tag.setPageContext(context);
		tag.setBundle("com.gallatix.commons.Messages");
		tag.setMsg(Constants.NULL_OBJ_TO_BUFFER);

		tag.doEndTag();
		// With no args set, the expected output is exactly the msg value.
		assertEquals(Constants.NULL_OBJ_TO_BUFFER, context.getOut().toString());
	}

	@Test
	public void checkTranslateError() throws Exception {

		TranslatorTag tag = new TranslatorTag();
		assertNotNull(tag);
		tag.setPageContext(context);
		tag.setBundle("com.gallatix.commons.Messages");
		tag.setMsg(Constants.NULL_OBJ_TO_BUFFER);
		((MockJspWriter) context.getOut()).setThrowException(true);

		// The mock writer now fails on write. doEndTag must surface this as a JspException with
		// the expected message, and reaching fail() means nothing was thrown.
		try {
			tag.doEndTag();
			fail();
		} catch (JspException e) {
			assertEquals("Error: Forced for test", e.getMessage());
		}
	}

	@Test
	public void checkComplexTranslate() throws Exception {

		TranslatorTag tag = new TranslatorTag();
		assertNotNull(tag);
		tag.setPageContext(context);
		tag.setBundle("com.gallatix.commons.Messages");
		// arg1 to arg5 map to {0} through {4} in this pattern.
		tag.setMsg("The {0} {1} over the {2}, the {3} played the {4}");
		tag.setArg1("cow");
		tag.setArg2("jumped");
		tag.setArg3("moon");
		tag.setArg4("cat");
		tag.setArg5("fiddle");

		tag.doEndTag();
		assertEquals("The cow jumped over the moon, the cat played the fiddle", context.getOut().toString());
	}

	@Test
	public void checkArgsByNumber() throws Exception {
		TranslatorTag tag = new TranslatorTag();
		tag.setPageContext(context);
		tag.setBundle("com.gallatix.commons.Messages");
		tag.setMsg("{0} then {1}");
		// Jasper calls the setters in the order the attributes are written.
		tag.setArg2("second");
		// arg2 is set before arg1, so the expected output shows that args are placed by their
		// number, not by setter order.
		tag.setArg1("first");

		tag.doEndTag();
		assertEquals("first then second", context.getOut().toString());
	}

	@Test
	public void checkMsgRequiredInTld() throws Exception {
		// Without msg there is nothing to translate, so the container must refuse such a tag.
		org.w3c.dom.Document tld = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(getClass().getResourceAsStream("/META-INF/i18n.tld"));
		// evaluate returns the text of the matching required element, or an empty string when
		// nothing matches, so an absent declaration also fails.
		assertEquals("true", XPathFactory.newInstance().newXPath()
				.evaluate("//tag[name='translate']/attribute[name='msg']/required", tld));
	}
}
