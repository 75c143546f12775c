package com.gallatix.commons.configuration;

import com.gallatix.commons.Constants;
import com.gallatix.commons.i18n.I18nText;
import com.gallatix.commons.i18n.I18nTextFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Exception thrown when there is a fundamental configuration problem.
 */
public class ConfigurationException extends Exception
{
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 4405191883936928507L;

    /**
     * Place this message in any exception that is thrown when a configuration error is detected.
     */
    private static final String MSG = I18nText.markKey("The following configuration errors were found:");

    /**
     * A set, so a duplicate error text is reported once. HashSet gives no order, so lines in the
     * message may appear in any order.
     */
    private final Set<String> errors = new HashSet<String>();

    /**
     * Main constructor
     * @param configurationErrors {@link Set} of {@link String} describing configuration errors.
     */
    public ConfigurationException(final Set<String> configurationErrors)
    {
        // The header is translated once, here, with the shared bundle.
        super(I18nTextFactory.getTranslator(Constants.BASENAME).translate(MSG));
        // Copies the caller's set, so later changes to it do not show here. A null argument throws
        // NullPointerException.
        errors.addAll(configurationErrors);
    }

    @Override
    public String getMessage()
    {
        StringBuilder sb = new StringBuilder(super.getMessage());
        for (String error : this.errors)
        {
            // The header line comes first, then one line per error.
            sb.append('\n').append(error);
        }
        return sb.toString();
    }

    @Override
    public String getLocalizedMessage()
    {
        // The header is already translated, so the localized and plain messages are the same.
        return getMessage();
    }

    /**
     * Return the {@link Set} of {@link String} describing configuration errors.
     * @return the {@link Set} of {@link String} describing configuration errors.
     */
    public Set<String> getErrors()
    {
        // Returns the live set, so changes to it also change getMessage.
        return errors;
    }
}
