package com.gallatix.commons.web.i18n.tags;

import com.gallatix.commons.i18n.I18nTextFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSP tag that translates a text with parameters.
 */
public class TranslatorTag extends TagSupport {

    /** Generated serial version id. */
    private static final long serialVersionUID = 5182087247453603204L;

    private static final Logger LOGGER = LoggerFactory.getLogger(TranslatorTag.class);

    /** The arguments of the text. */
    private final List<Object> args = new ArrayList<Object>();

    /** The text to translate. */
    private String text;

    /** The bundle to use to translate the text. */
    private String bundle;

    /** The locale to use to translate the text. It will always take its value of the request locale of the page */
    private Locale locale;

    /** The name of the var in the scope where to put the translated text as an attribute */
    private String var;

    /** The type of escaping to perform. HTML by default */
    private EscapeType escapeType = EscapeType.HTML;

    /**
     * Sets the bundle to use to translate the text.
     *
     * @param bundle The bundle.
     */
    public void setBundle(final String bundle) {
        this.bundle = bundle;
    }

    /**
     * Sets the text to translate.
     *
     * @param text The text.
     */
    public void setMsg(final String text) {
        this.text = text;
    }

    /**
     * Sets the argument (by order).
     *
     * @param arg The arg.
     */
    public void setArg1(final Object arg) {
        setArg(0, arg);
    }

    /**
     * Sets the argument (by order).
     *
     * @param arg The arg.
     */
    public void setArg2(final Object arg) {
        setArg(1, arg);
    }

    /**
     * Sets the argument (by order).
     *
     * @param arg The arg.
     */
    public void setArg3(final Object arg) {
        setArg(2, arg);
    }

    /**
     * Sets the argument (by order).
     *
     * @param arg The arg.
     */
    public void setArg4(final Object arg) {
        setArg(3, arg);
    }

    /**
     * Sets the argument (by order).
     *
     * @param arg The arg.
     */
    public void setArg5(final Object arg) {
        setArg(4, arg);
    }

    /**
     * Places an argument by its number: argN fills parameter N-1 of the message.
     */
    private void setArg(final int index, final Object arg) {
        while (this.args.size() <= index) {
            this.args.add(null);
        }
        this.args.set(index, arg);
    }

    /**
     * Sets the name of the variable in the scope.
     *
     * @param var The name of the var.
     */
    public void setVar(final String var) {
        this.var = var;
    }

    /**
     * Sets the type of escape.
     *
     * @param escape The type of escape: "HTML" or "JS".
     */
    public void setEscapeType(final String escape) {
        // Accepts exactly "HTML" or "JS", case-sensitive. Any other value throws
        // IllegalArgumentException, and null throws NullPointerException.
        this.escapeType = Enum.valueOf(EscapeType.class, escape);
    }

    @Override
    public int doEndTag() throws JspException {
        String result;
        if (this.args.isEmpty()) {
            result = I18nTextFactory.getTranslator(this.bundle, this.locale).translate(this.text);
        } else {
            result = I18nTextFactory.getTranslator(this.bundle, this.locale).translate(this.text, this.args.toArray());
        }

        // Escaping happens before the result is printed or stored, so a var attribute also holds
        // the escaped text. Any type other than HTML gets JavaScript escaping.
        if (this.escapeType == EscapeType.HTML) {
            result = StringEscapeUtils.escapeHtml(result);
        } else {
            result = StringEscapeUtils.escapeJavaScript(result);
        }

        // Without a var the text is printed into the page. With one it is only stored in page
        // scope.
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
        // The locale is read from the request, so it is the client's preferred locale or the
        // server default.
        this.locale = pageContext.getRequest().getLocale();
        // The list is emptied whenever the container assigns a page context. Otherwise a reused
        // handler would pass the previous use's arguments.
        this.args.clear();
    }
}
