package com.gallatix.commons.alerts.sms;

import com.gallatix.commons.Constants;
import com.gallatix.commons.alerts.NotificationException;
import com.gallatix.commons.alerts.SMSSender;

import java.net.URLEncoder;
import java.util.Set;

/**
 * Base of the SMS senders that post their own form requests to a provider. Senders are created by
 * class name, so every subclass keeps a public no-argument constructor.
 */
public abstract class AbstractSmsSender implements SMSSender {

    /**
     * URL form-encodes a request value in UTF-8.
     */
    protected String encode(String value) {
        return URLEncoder.encode(value, Constants.UTF8);
    }

    /**
     * Throws one exception listing every error the provider reported, if there is any.
     */
    protected void validate(Set<String> errors) throws NotificationException {
        if (!errors.isEmpty()) {
            throw new NotificationException("Failed to send SMS: " + errors.toString());
        }
    }
}
