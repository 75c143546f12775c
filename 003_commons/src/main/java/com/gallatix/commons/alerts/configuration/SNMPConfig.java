/*
 * Reads the SNMP trap alert settings from a PropertiesParser in the constructor and exposes them
 * as a JMX standard MBean through IMbSNMPConfig, plus a direct getter for the Level threshold.
 * When the enabled flag is false nothing else is read, so the other fields stay null or zero. A
 * bad version or an unknown level is added to the parser's error set rather than thrown.
 */
package com.gallatix.commons.alerts.configuration;

import com.gallatix.commons.alerts.Level;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.BoundsFactory;
import com.gallatix.commons.properties.PropertiesParser;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.StandardMBean;

/**
 * <p>Used for MBeanification of the SNMP configuration</p>
 */
public class SNMPConfig extends StandardMBean implements IMbSNMPConfig {
    private final boolean snmpEnabled;
    private String snmpReceiverHost;
    private int snmpReceiverPort;
    private String snmpCommunity;
    private Level threshold;
    private int snmpVersion;

    /**
     * Construct an SNMP configuration object
     * 
     * @param parser
     *            the parser to use
     * @param passwordChecker
     *            the passwordchecker to use
     */
    public SNMPConfig(PropertiesParser parser, PasswordChecker passwordChecker) {
        super(IMbSNMPConfig.class, false);
        snmpEnabled = parser.parseBoolean(SNMPConfigConstants.ALERTS_USE_SNMP);
        if (snmpEnabled) {
            snmpReceiverHost = parser.parseString(SNMPConfigConstants.SNMP_ALERT_RECEIVER_HOST);
            // The port is checked against the bounds from getIntBoundsGt(100) and defaults to 162,
            // the standard SNMP trap port, when absent.
            snmpReceiverPort = parser.parseInteger(SNMPConfigConstants.SNMP_ALERT_RECEIVER_PORT, BoundsFactory
                    .getIntBoundsGt(100), Integer.valueOf(162));
            snmpCommunity = parser.parseString(SNMPConfigConstants.SNMP_ALERT_COMMUNITY,
                    SNMPConfigConstants.DEFAULT_SNMP_COMMUNITY);
            // Unlike SMS and SMTP, the default threshold here is INFO.
            String level = parser.parseString(SNMPConfigConstants.SNMP_ALERT_THRESHOLD, Level.INFO.name());
            // A missing version gives 0.
            snmpVersion = parser.parseInteger(SNMPConfigConstants.SNMP_ALERT_VERSION, 0);
            // A value such as 2 records an error but is still stored, so getSnmpVersion can return
            // it.
            if (snmpVersion != 0 && snmpVersion != 1 && snmpVersion != 3) {
                parser.getParserErrors().add("Illegal SNMP version, muste be 0, 1 or 3");
            }
            try {
                // An unknown level name records the message and leaves threshold null.
                threshold = Level.valueOf(level);
            } catch (IllegalArgumentException e) {
                parser.getParserErrors().add(e.getMessage());
            }
        }
    }

    @Override
    public boolean isSnmpEnabled() {
        return snmpEnabled;
    }

    @Override
    public int getSnmpVersion() {
        return snmpVersion;
    }

    @Override
    public String getSnmpReceiverHost() {
        return snmpReceiverHost;
    }

    @Override
    public int getSnmpReceiverPort() {
        return snmpReceiverPort;
    }

    @Override
    public String getSnmpCommunity() {
        return snmpCommunity;
    }

    @Override
    public String getThreshold() {
        return threshold == null ? null : threshold.name();
    }

    @Override
    protected String getDescription(MBeanInfo info) {
        return "Configuration for alerts over SNMP";
    }

    @Override
    protected String getDescription(MBeanAttributeInfo info) {
        if ("SnmpEnabled".equals(info.getName()))
            return "Are SNMP alerts are enabled";
        else if ("SnmpVersion".equals(info.getName()))
            return "The SNMP version to use (0, 1 or 3)";
        else if ("SnmpReceiverHost".equals(info.getName()))
            return "The name of the host where thr SNMP Trap daemon is running";
        else if ("SnmpReceiverPort".equals(info.getName()))
            return "The port the SNMP Trap daemon is listening on";
        else if ("SnmpCommunity".equals(info.getName()))
            return "The community to send alerts to";
        else if ("Threshold".equals(info.getName()))
            return "The alert threshold";
        else
            return super.getDescription(info);
    }

    /**
     * Returns the parsed Level, or null when SNMP is disabled or the name was invalid. It is not
     * in IMbSNMPConfig, so it is not visible over JMX.
     */
    public Level getAlertThreshold() {
        return threshold;
    }
}
