package com.gallatix.commons.alerts.configuration;

/**
 * <p>Used to view the SNMP configuration over MBeans</p>
 */
public interface IMbSNMPConfig {
    /**
     * Are SNMP alerts enabled
     * 
     * @return whether SNMP alerts are enabled
     */
    boolean isSnmpEnabled();

    /**
     * Get the SNMP version
     * 
     * @return the SNMP version
     */
    int getSnmpVersion();

    /**
     * Get the name of the host of the SNMP agent
     * 
     * @return the SNMP agent host name
     */
    String getSnmpReceiverHost();

    /**
     * Get the port of the SNMP agent to send SNMP alerts to
     * 
     * @return the SNMP agent port
     */
    int getSnmpReceiverPort();

    /**
     * Get the SNMP community to use
     * 
     * @return the SNMP community
     */
    String getSnmpCommunity();

    /**
     * Get the minimum level for an alert to be sent
     * 
     * @return the alerting level
     */
    String getThreshold();
}
