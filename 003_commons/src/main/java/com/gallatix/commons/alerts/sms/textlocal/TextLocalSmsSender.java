/*
 * Sends an alert text through the TextLocal send endpoint with a single POST that lists every
 * recipient. initialize picks the credential form and the test flag and stores the result in
 * paramStart, so setTest must be called before initialize, and initialize before sendSMS. sendSMS
 * joins the numbers, appends message and sender, posts the request and reads the JSON reply.
 * checkResult turns a failure reply into error messages, which are given to validate.
 */
package com.gallatix.commons.alerts.sms.textlocal;

import com.gallatix.commons.Constants;
import com.gallatix.commons.alerts.NotificationException;
import com.gallatix.commons.alerts.sms.AbstractSmsSender;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link com.gallatix.commons.alerts.SMSSender SMS Sender} for TextLocal.  This sender will wait for a result so
 * will block the alerter thread during transmission.
 *
 */
public class TextLocalSmsSender extends AbstractSmsSender { // NOSONAR - Suppress state anti-pattern warning
    private static final Logger LOGGER = LoggerFactory.getLogger(TextLocalSmsSender.class);
    private static final String TEXTLOCAL_URL = "https://api.txtlocal.com/send/?";
    private static final int MAX_BODY_LEN = 765;

    /**
     * Read only by initialize, so changing it afterwards has no effect on the paramStart already
     * built.
     */
    private boolean test;
    private String paramStart;

    @Override
    public void initialize(String accountSid, String authToken) throws NotificationException {
        StringBuilder sb = new StringBuilder();
        // With no authToken, accountSid is sent as apiKey; otherwise accountSid and authToken go
        // as username and hash.
        if (authToken == null) {
            sb.append("apiKey=").append(encode(accountSid));
        } else {
            sb.append("username=").append(encode(accountSid));
            sb.append("&hash=").append(encode(authToken));
        }
        if (test) {
            sb.append("&test=true");
        }
        paramStart = sb.toString();
        LOGGER.info("Using {}", TEXTLOCAL_URL);
    }

    @Override
    public void sendSMS(String from, List<String> toNumbers, String messageBody) throws NotificationException {
        String body = messageBody;
        // Texts over 765 characters are cut by StringUtils.abbreviate to exactly 765, ending in
        // "...".
        if (body.length() > MAX_BODY_LEN) {
            body = StringUtils.abbreviate(messageBody, MAX_BODY_LEN);
        }
        StringBuilder sb = new StringBuilder();
        // Each number loses a leading plus and gets a trailing comma, and stripEnd then removes
        // the final comma. So ["+15550100", "15550101"] becomes "15550100,15550101" before
        // encoding. An empty number makes charAt(0) throw.
        for (String number : toNumbers) {
            if (number.charAt(0) == '+') {
                number = number.substring(1);
            }
            sb.append(number).append(',');
        }
        String to = encode(StringUtils.stripEnd(sb.toString(),","));

        sb = new StringBuilder(paramStart);
        sb.append("&message=").append(encode(body)).append("&sender=").append(encode(from)).append("&numbers=").append(to);
        String requestParams = sb.toString();

        OutputStream outStream = null;
        InputStream inStream = null;
        try {
            // The whole recipient list goes in one request, so an IOException while connecting,
            // writing or getting the response fails the alert for every number at once.
            HttpURLConnection conn = (HttpURLConnection) new URL(TEXTLOCAL_URL).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Length", Integer.toString(requestParams.length()));
            outStream = conn.getOutputStream();
            outStream.write(requestParams.getBytes("UTF-8"));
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
            // An IOException while reading the reply is only logged, and validate is then skipped
            // for this send.
            rd = new BufferedReader(new InputStreamReader(inStream, Constants.UTF8));
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while (null != (line = rd.readLine())) {
                stringBuffer.append(line);
            }
            Set<String> errors = new HashSet<String>();
            checkResult(stringBuffer.toString(), errors);
            validate(errors);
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
        LOGGER.info(response);
        // The raw reply is logged before parsing. Only a status of "failure" adds entries, one per
        // element of the errors array, using its message text; any other status leaves errors
        // untouched.
        JSONObject json = new JSONObject(response);
        String status = json.getString("status");
        if ("failure".equals(status)) {
            JSONArray errArr = json.getJSONArray("errors");
            for (int i = 0; i < errArr.length(); i++) {
                errors.add(errArr.getJSONObject(i).getString("message"));
            }
        }
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(final boolean test) {
        this.test = test;
    }
}
