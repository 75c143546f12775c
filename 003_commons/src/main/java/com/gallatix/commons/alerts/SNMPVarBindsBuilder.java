package com.gallatix.commons.alerts;

import org.snmp4j.PDU;

/**
 * SNMPNotifier passes its application id. A null result makes it log a failure and send
 * nothing.
 */
public interface SNMPVarBindsBuilder {

	public PDU populateTrap(Alert alert, String appId, long timeTicks, int version);

}
