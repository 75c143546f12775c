/*
 * Builds an SNMP trap PDU for an alert, choosing the PDU form by SNMP version and then appending
 * varbinds built from the alert and the application id. The attribute OIDs come from
 * MibDefinitions and are added in a fixed order: time, source ids, application, severity, message.
 */
package com.gallatix.commons.alerts.snmp;

import com.gallatix.commons.alerts.Alert;
import com.gallatix.commons.alerts.SNMPVarBindsBuilder;
import com.gallatix.commons.alerts.TrapPduHelper;

import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;

/**
 * A default Varbinds builder for SNMP Traps.
 *
 */
public class DefaultSNMPVarBindsBuilder implements SNMPVarBindsBuilder { // NOSONAR - Suppress state anti-pattern warning

    private final TrapPduHelper trapHelper = new TrapPduHelper();

    @Override
    public PDU populateTrap(final Alert alert, final String appId, final long timeTicks, final int snmpVersion) {
        PDU pdu = null;

        // Only version1 gets a v1 trap, with generic type 6 (enterprise-specific) and specific id
        // ADDC_TRAP_ID under enterprise 1.3.6.1.4.1.19500; every other version value gets a v2
        // notification.
        if (snmpVersion == SnmpConstants.version1) {
            pdu = trapHelper.createTrapV1(6, MibDefinitions.ADDC_TRAP_ID, "1.3.6.1.4.1.19500", timeTicks);
        } else {
            pdu = trapHelper.createTrapV2(MibDefinitions.ADDC_ALERT_NOTIFICATION, timeTicks);
        }

        addTimeStampOid(pdu);
        addSourceOid(pdu, alert);
        addApplicationOid(pdu, appId);
        addSeverityOid(pdu, alert);
        addMessageOid(pdu, alert);

        return pdu;
    }

    private void addSeverityOid(final PDU pdu, final Alert alert) {
        pdu.add(trapHelper.createSnmpStrVar(MibDefinitions.TRAP_SEVERITY, alert.getLevel().name()));

    }

    private void addSourceOid(final PDU pdu, final Alert alert) {
        // The source ids are sent as the toString text of whatever getSourceIds returns.
        pdu.add(trapHelper.createSnmpStrVar(MibDefinitions.TRAP_SOURCE_ID, alert.getSourceIds().toString()));
    }

    private void addApplicationOid(final PDU pdu, final String appId) {
        pdu.add(trapHelper.createSnmpStrVar(MibDefinitions.TRAP_APPL_ID, appId));
    }

    private void addMessageOid(final PDU pdu, final Alert alert) {
        pdu.add(trapHelper.createSnmpStrVar(MibDefinitions.TRAP_MESSAGE, alert.getAbbreviatedMessage(515, null)));
    }

    private void addTimeStampOid(PDU pdu) {
        pdu.add(trapHelper.createDateTimeVar(MibDefinitions.TRAP_TIME));
    }
}
