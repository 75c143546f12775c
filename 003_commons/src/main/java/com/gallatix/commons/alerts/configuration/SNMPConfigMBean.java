/*
 * Read-only SNMP alert settings: enable flag, receiver host, receiver port as an int, and
 * community string.
 */
package com.gallatix.commons.alerts.configuration;

public interface SNMPConfigMBean {

    boolean isSnmpEnabled();

    String  getSnmpReceiverHost();

    int     getSnmpReceiverPort();

    String  getSnmpCommunity();

}
