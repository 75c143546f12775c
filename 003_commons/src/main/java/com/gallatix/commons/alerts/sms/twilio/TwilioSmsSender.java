/*
 * Sends an alert text through the Twilio SDK, creating one message per recipient from the same
 * sender. initialize calls Twilio.init, which keeps the credentials in the library's static state,
 * so every instance in the process shares them.
 */
package com.gallatix.commons.alerts.sms.twilio;

import com.gallatix.commons.alerts.NotificationException;
import com.gallatix.commons.alerts.SMSSender;
import com.twilio.Twilio;
import com.twilio.exception.ApiException;
import com.twilio.rest.api.v2010.account.Message;
import com.twilio.type.PhoneNumber;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The class to build the SMS text messages and send them.
 *
 */
public class TwilioSmsSender implements SMSSender { // NOSONAR - Suppress state anti-pattern warning
    private static final int MAX_BODY_LEN = 1600;

    @Override
    public void initialize(final String accountSid, final String authToken) throws NotificationException {
        Twilio.init(accountSid, authToken);
    }

    @Override
    public void sendSMS(String from, List<String> toNumbers, String messageBody) throws NotificationException {
        try {
            PhoneNumber fromNumber = new PhoneNumber(from);
            String body = messageBody;
            // Bodies over 1600 characters are shortened by abbreviate to 1600, ending in "...".
            if (body.length() > MAX_BODY_LEN) {
                body = StringUtils.abbreviate(messageBody, MAX_BODY_LEN);
            }
            // Numbers are passed unchanged. An ApiException for any recipient ends the loop and
            // surfaces as NotificationException, leaving later recipients unsent.
            for (String to : toNumbers) {
                Message.creator(new PhoneNumber(to), fromNumber, body).create();
            }
        } catch (ApiException e) {
            throw new NotificationException("Failed to send SMS alert", e);
        }
    }
}
