/*
 * Sends an alert text through the TextMagic SDK as a single message addressed to all recipients.
 * initialize creates the RestClient that sendSMS uses, so it must run first.
 */
package com.gallatix.commons.alerts.sms.textmagic;

import com.gallatix.commons.alerts.NotificationException;
import com.gallatix.commons.alerts.SMSSender;
import com.textmagic.sdk.RestClient;
import com.textmagic.sdk.RestException;
import com.textmagic.sdk.resource.instance.TMNewMessage;

import java.util.List;

/**
 * An SMS Sender that uses TextMagic.
 *
 */
public class TextmagicSmsSender implements SMSSender { // NOSONAR - Suppress state anti-pattern warning
    private RestClient client;

    @Override
    public void initialize(final String accountSid, final String authToken) throws NotificationException {
        client = new RestClient(accountSid, authToken);

    }

    @Override
    public void sendSMS(final String from, final List<String> toNumbers, final String messageBody) throws NotificationException {
        // Numbers and text are passed as given, with no length cap and no plus stripping; a
        // RestException from send is wrapped in NotificationException.
        TMNewMessage m = client.getResource(TMNewMessage.class);
        m.setText(messageBody);
        m.setPhones(toNumbers);
        m.setFrom(from);
        try {
            m.send();
        } catch (RestException e) {
            throw new NotificationException("Failed to send SMS alert", e);
        }
    }
}
