package com.gallatix.commons.web.i18n.tags;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSP tag that retrieves the full name of a given month based on the number of the month.
 */
public class MonthNameTag extends TagSupport {

    /** Generated serial version ID. */
    private static final long serialVersionUID = 2325124141235145701L;

    private static final Logger LOGGER = LoggerFactory.getLogger(MonthNameTag.class);

    /** The locale to use to translate the month. It will always take its value of the request locale of the page */
    private Locale locale;

    /** The number of the month (index). */
    private int month;

    /** The name of the var in the scope where to put the translated text as an attribute */
    private String var;

    /**
     * Sets the number of the month.
     *
     * @param month The number of the month.
     */
    public void setMonth(final int month) {
        this.month = month;
    }

    /**
     * Sets the name of the variable in the scope.
     *
     * @param var The name of the var.
     */
    public void setVar(final String var) {
        this.var = var;
    }

    @Override
    public int doEndTag() throws JspException {
        final DateFormatSymbols symbols = new DateFormatSymbols(this.locale);
        // Index is zero-based like Calendar.JANUARY, so 0 is January and 11 is December. The array
        // also has a slot 12. Values below 0 or above 12 throw ArrayIndexOutOfBoundsException.
        final String result = symbols.getMonths()[this.month];

        // Without a var the name is printed into the page. With one it is only stored in page
        // scope, and nothing is printed.
        if (this.var == null) {
            try {
                this.pageContext.getOut().print(result);
            } catch (final IOException ioe) {
                throw new JspException("Error: " + ioe.getMessage(), ioe);
            }
        } else {
            this.pageContext.setAttribute(this.var, result, PageContext.PAGE_SCOPE);
        }
        return super.doEndTag();
    }

    @Override
    public void setPageContext(final PageContext pageContext) {
        LOGGER.debug("{}", pageContext);
        super.setPageContext(pageContext);
        // The locale is read from the request on every use of the tag: the client's preferred
        // locale, or the server default.
        this.locale = pageContext.getRequest().getLocale();
    }
}
