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
 * JSP tag that retrieves the short name of a given week day based on the number of the day.
 */
public class DayNameTag extends TagSupport {

    /** Generated serial version ID. */
    private static final long serialVersionUID = 6718576316635882563L;

    private static final Logger LOGGER = LoggerFactory.getLogger(DayNameTag.class);

    /** The locale to use to translate the day. It will always take its value of the request locale of the page */
    private Locale locale;

    /** The number of the day (index). */
    private int day;

    /** The name of the var in the scope where to put the translated text as an attribute */
    private String var;

    /**
     * Sets the number of the day.
     *
     * @param day The number of the day.
     */
    public void setDay(final int day) {
        this.day = day;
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
        // Index follows the Calendar constants, from 1 for Sunday to 7 for Saturday, so day 2
        // gives "Mon" in an English locale. Values below 0 or above 7 throw
        // ArrayIndexOutOfBoundsException.
        final String result = symbols.getShortWeekdays()[this.day];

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
