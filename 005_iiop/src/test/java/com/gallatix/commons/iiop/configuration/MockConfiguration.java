/*
 * Minimal concrete CorbaClientConfig over a String internal object, used by the tests: both
 * constructors pass straight to the superclass, the specific-properties hook creates a notifier
 * with default SNMP var binds and texts only when the parser holds no errors, and no MBeans are
 * registered.
 */
package com.gallatix.commons.iiop.configuration;

import com.gallatix.commons.alerts.DefaultNotificationTexts;
import com.gallatix.commons.alerts.snmp.DefaultSNMPVarBindsBuilder;
import com.gallatix.commons.configuration.ConfigurationException;

import java.io.IOException;
import java.util.Properties;

public class MockConfiguration extends CorbaClientConfig<String> {

    public MockConfiguration(String internalObject, String properties) throws ConfigurationException, IOException {
        super(internalObject, properties);
    }

    public MockConfiguration(String internalObject, Properties properties) throws ConfigurationException {
        super(internalObject, properties);
    }

    @Override
    protected void checkSpecificProperties() {
        if (parser.getParserErrors().isEmpty()) {
            createNotifier(new DefaultSNMPVarBindsBuilder(), new DefaultNotificationTexts());
        }
    }

    @Override
    protected void addMBeans(String prefix) {
    }
}
