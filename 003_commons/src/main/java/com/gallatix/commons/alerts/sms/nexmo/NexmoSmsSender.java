/*
 * Sends an alert text through the Nexmo JSON SMS endpoint by posting one form-encoded request per
 * recipient. initialize builds the credential prefix once and stores it in paramStart, so it must
 * be called before sendSMS. Each send appends recipient, sender and text to that prefix and hands
 * the bytes to makeRequest. checkResult adds a line for each failed message part to a set shared
 * by all recipients, and validate receives that set once every recipient has been tried.
 */
package com.gallatix.commons.alerts.sms.nexmo;

import com.gallatix.commons.Constants;
import com.gallatix.commons.alerts.NotificationException;
import com.gallatix.commons.alerts.sms.AbstractSmsSender;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends SMS through Nexmo using their JSON API.
 *
 */
public class NexmoSmsSender extends AbstractSmsSender { // NOSONAR - Suppress state anti-pattern warning

    private static final Logger LOGGER = LoggerFactory.getLogger(NexmoSmsSender.class);
    private static final int MAX_BODY_LEN = 1600;
    private static final String NEXMO_URL = "https://rest.nexmo.com/sms/json";

    /**
     * Holds "api_key=...&api_secret=..." with both values passed through encode; it stays null
     * until initialize runs.
     */
    private String paramStart;

    @Override
    public void initialize(String accountSid, String authToken) throws NotificationException {
        StringBuilder sb = new StringBuilder();
        sb.append("api_key=").append(encode(accountSid));
        sb.append("&api_secret=").append(encode(authToken));
        paramStart = sb.toString();
        LOGGER.info("Using {}", NEXMO_URL);
    }

    @Override
    public void sendSMS(String from, List<String> toNumbers, String messageBody) throws NotificationException {
        // The length check needs a non-null messageBody. StringUtils.abbreviate with width 1600
        // keeps the result at 1600 characters, so a 1700-character text becomes its first 1597
        // characters followed by "...".
        String body = messageBody;
        if (body.length() > MAX_BODY_LEN) {
            body = StringUtils.abbreviate(messageBody, MAX_BODY_LEN);
        }
        Set<String> errors = new HashSet<String>();
        for (String to : toNumbers) {
            // A leading plus is dropped, so "+15550100" is sent as "15550100"; each number must be
            // non-empty or charAt(0) throws.
            if (to.charAt(0) == '+') {
                to = to.substring(1);
            }
            StringBuilder sb = new StringBuilder(paramStart);
            sb.append("&to=").append(encode(to));
            sb.append("&from=").append(encode(from));
            sb.append("&text=").append(encode(body));
            // A connection or write failure inside makeRequest throws NotificationException, which
            // ends the loop, so later recipients are not tried and validate is not reached.
            makeRequest(sb.toString().getBytes(Constants.UTF8), errors);
        }
        validate(errors);
    }

    private void makeRequest(final byte[] request, final Set<String> errors) throws NotificationException {
        OutputStream outStream = null;
        InputStream inStream = null;
        try {
            // Only IOExceptions from opening the connection, writing, or getting the response
            // stream become NotificationException; the output stream is closed before the reply is
            // read.
            HttpsURLConnection conn = (HttpsURLConnection) new URL(NEXMO_URL).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(request.length));
            outStream = conn.getOutputStream();
            outStream.write(request);
            inStream = conn.getInputStream();
        } catch (IOException e) {
            LOGGER.error("Failed to send SMS", e);
            throw new NotificationException("Failed to send SMS", e);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    LOGGER.debug("Failed to close output stream", e);
                }
            }
        }
        BufferedReader rd = null;
        try {
            // Failures while reading the reply are logged at warn level and not rethrown, so that
            // recipient adds nothing to errors.
            rd = new BufferedReader(new InputStreamReader(inStream, Constants.UTF8));
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = rd.readLine()) != null) {
                stringBuffer.append(line);
            }
            checkResult(stringBuffer.toString(), errors);
        } catch (IOException e) {
            LOGGER.warn("Error reading back result", e);
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                    LOGGER.debug("Failed to close buffered reader", e);
                }
            }
        }
    }

    private void checkResult(final String response, final Set<String> errors) {
        JSONObject json = new JSONObject(response);
        // Only the first message-count entries of messages are checked. A status of zero counts as
        // success; any other value records the part index, the destination and the error-text.
        int numMsgs = json.getInt("message-count");
        JSONArray parts = json.getJSONArray("messages");
        for (int i = 0; i < numMsgs; i++) {
            JSONObject jobj = parts.getJSONObject(i);
            int status = jobj.getInt("status");
            if (status != 0) {
                String number = jobj.getString("to");
                String error = jobj.getString("error-text");
                errors.add("SMS part " + i + " to " + number + " failed: " + error);
            }
        }
    }
}
