package com.gallatix.commons.web.i18n.tags;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import javax.servlet.jsp.PageContext;

import org.junit.Test;

public class DayMonthNameTagTest {

	@Test
	public void checkNamesPrintedOrStoredInRequestLocale() throws Exception {
		PageContext context = new MockPageContext(Locale.FRENCH);

		DayNameTag day = new DayNameTag();
		day.setPageContext(context);
		day.setDay(2);
		day.doEndTag();

		MonthNameTag month = new MonthNameTag();
		month.setPageContext(context);
		month.setMonth(0);
		month.setVar("month");
		month.doEndTag();

		assertEquals("lun.", context.getOut().toString());
		assertEquals("janvier", context.getAttribute("month"));
	}
}
