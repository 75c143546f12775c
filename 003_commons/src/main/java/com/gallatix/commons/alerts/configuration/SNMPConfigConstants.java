/*
 * Property keys read by SNMPConfig, plus the community value used when the community key is
 * absent.
 */
package com.gallatix.commons.alerts.configuration;

/**
 * <p>Constants used by the SNMP configuration</p>
 */
public final class SNMPConfigConstants {
    public static final String ALERTS_USE_SNMP = "alert.snmp.enabled";
    public static final String SNMP_ALERT_RECEIVER_HOST = "alert.snmp.receiver.host";
    public static final String SNMP_ALERT_RECEIVER_PORT = "alert.snmp.receiver.port";
    public static final String SNMP_ALERT_COMMUNITY = "alert.snmp.community";
    public static final String SNMP_ALERT_VERSION = "alert.snmp.version";
    /**
     * Used as a value, not a key: the default community passed to parseString.
     */
    public static final String DEFAULT_SNMP_COMMUNITY = "public";
    public static final String SNMP_ALERT_THRESHOLD = "alert.snmp.threshold";
}
