/*
 * Notifier whose notifyAlert ignores the alert and translator and returns 0. JMXAdaptorFactoryTest
 * uses it to supply a notifier and check that it is kept as the same instance, without anything
 * being delivered.
 */
package com.gallatix.commons.jmx;

import com.gallatix.commons.alerts.Alert;
import com.gallatix.commons.alerts.NotificationTexts;
import com.gallatix.commons.alerts.Notifier;
import com.gallatix.commons.i18n.Translator;

/** {@link Notifier} for tests */
public class MockNotifier extends Notifier {

    public MockNotifier(String appId, NotificationTexts notificationTexts) {
        super(appId, notificationTexts);
    }

    /* (non-Javadoc)
     * @see com.gallatix.commons.alerts.Notifier#notifyAlert(com.gallatix.commons.alerts.Alert, com.gallatix.commons
     * .i18n.Translator)
     */
    @Override
    public int notifyAlert(Alert alert, Translator translator) {
        return 0;
    }
}
