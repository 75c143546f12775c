package com.gallatix.commons.alerts.snmp;

/**
 * Mib Definition of the trap for the alerter.
 *
 */
public final class MibDefinitions {

    /**
     * Alert attribute tree.
     *
     */
    public static final String ALERT_ATTR_ID = "1.3.6.1.4.1.19500.2";

    /**
     * Alert notification tree.
     *
     */
    public static final String ALERT_ID = "1.3.6.1.4.1.19500.1";

    /**
     * Timestamp of the trap.
     *
     */
    public static final String TRAP_TIME = ALERT_ATTR_ID + ".5";

    /**
     * Source ids of the alert.
     *
     */
    public static final String TRAP_SOURCE_ID = ALERT_ATTR_ID + ".15";

    /**
     * Name of the application issuing the trap.
     *
     */
    public static final String TRAP_APPL_ID = ALERT_ATTR_ID + ".20";

    /**
     * Severity Level.
     *
     */
    public static final String TRAP_SEVERITY = ALERT_ATTR_ID + ".25";

    /**
     * Event message.
     *
     */
    public static final String TRAP_MESSAGE = ALERT_ATTR_ID + ".30";

    /**
     * Specific trap id used for SNMPv1 traps.
     *
     */
    public static final int ADDC_TRAP_ID = 60;

    /**
     * Identifies the SNMPv2c notifications sent by the Alert Client.<br/>
     *
     */
    public static final String ADDC_ALERT_NOTIFICATION = ALERT_ID + ".1";

    /**
     * This class only holds constants. Each attribute OID extends ALERT_ATTR_ID, for example
     * TRAP_TIME is "1.3.6.1.4.1.19500.2.5".
     */
    private MibDefinitions() {
    }
}
