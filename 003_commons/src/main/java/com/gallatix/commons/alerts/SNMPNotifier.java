/*
 * Sends alerts as SNMP traps over UDP. The constructor checks the config, resolves the receiver
 * host, opens a listening UDP transport and builds a community target. It then wraps the transport
 * in an Snmp session. notifyAlert drops alerts below the threshold, asks the SNMPVarBindsBuilder
 * for a PDU stamped with the time elapsed since construction, and sends it to the target. It
 * returns 0 when the trap is sent or skipped and 1 on failure. close, or finalize, releases the
 * session.
 */
package com.gallatix.commons.alerts;

import com.gallatix.commons.alerts.configuration.SNMPConfig;
import com.gallatix.commons.i18n.I18nText;
import com.gallatix.commons.i18n.Translator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SNMPNotifier extends Notifier {

	private static final Logger LOGGER = LoggerFactory.getLogger(SNMPNotifier.class);

	private final long startTime;

	private final Snmp context;

	private final CommunityTarget comTarget;

	private final TransportMapping<UdpAddress> transport;

	private final SNMPVarBindsBuilder varBindsBuilder;

	private final Level threshold;

	private final int snmpVersion;

	public SNMPNotifier(String appId, SNMPConfig config, SNMPVarBindsBuilder varBindsBuilder)
			throws NotificationException {
		super(appId, new DefaultNotificationTexts());
		if(!config.isSnmpEnabled()) {
			throw new NotificationException("SNMP is not enabled");
		}
		if (varBindsBuilder == null) {
			throw new NotificationException("The SNMPVarBindsBuilder cannot be null");
		}
		this.snmpVersion = config.getSnmpVersion();
		this.threshold = config.getAlertThreshold();
		this.varBindsBuilder = varBindsBuilder;
		// This start time is the base for the uptime value in each trap.
		this.startTime = System.currentTimeMillis();
		InetAddress receiverAddress;
		// A null host is rejected here because InetAddress.getByName(null) would resolve to the
		// loopback address rather than fail.
		if (null == config.getSnmpReceiverHost()) {
			throw new NotificationException("Cannot resolve the host " + config.getSnmpReceiverHost());
		}
		try {
			receiverAddress = InetAddress.getByName(config.getSnmpReceiverHost());
		} catch (UnknownHostException e) {
			LOGGER.error("Cannot resolve the host {}", config.getSnmpReceiverHost(), e);
			throw new NotificationException("Cannot resolve the host " + config.getSnmpReceiverHost(), e);
		}
		try {
			transport = new DefaultUdpTransportMapping();
			// listen() starts the transport's listener thread. The thread stays alive until the
			// Snmp session is closed.
			transport.listen();
		} catch (IOException e) {
			LOGGER.error("Failed to create transport for SNMP", e);
			throw new NotificationException("Failed to create transport for SNMP", e);
		}
		comTarget = new CommunityTarget();
		comTarget.setCommunity(new OctetString(config.getSnmpCommunity()));
		comTarget.setVersion(snmpVersion);
		Address address = new UdpAddress(receiverAddress, config.getSnmpReceiverPort());
		comTarget.setAddress(address);
		// Each send targets the receiver with a 5000 ms timeout and 2 retries.
		comTarget.setTimeout(5000);
		comTarget.setRetries(2);
		context = new Snmp(transport);
	}

	@Override
	public int notifyAlert(Alert alert, Translator translator) {
		if (alert.getLevel().ordinal() < threshold.ordinal()) {
			return 0;
		}
		// TimeTicks count hundredths of a second, e.g. 200 after two seconds.
		long timeTicks = (System.currentTimeMillis() - startTime) / 10;
		// The builder receives the configured version so that it can choose the V1 or V2 trap
		// layout.
		PDU pdu = varBindsBuilder.populateTrap(alert, getApplicationId(), timeTicks, snmpVersion);
		if (pdu == null) {
			// SNMP4J numbers versions from 0, so the constant 1 (v2c) is logged as version 2.
			LOGGER.error("Failed to generate version {} Trap", snmpVersion + 1);
			return 1;
		}
		try {
			context.send(pdu, comTarget);
			return 0;
		} catch (IOException e) {
			LOGGER.error(I18nText.markKey("Failed to send PDU"), e);
			return 1;
		}
	}

	public Level getThreshold() {
		return this.threshold;
	}

	/**
	 * These package-private accessors expose the session, target and transport to code in the same
	 * package.
	 */
	Snmp getContext() {
		return context;
	}

	CommunityTarget getTarget() {
		return comTarget;
	}

	TransportMapping<UdpAddress> getTransport() {
		return transport;
	}

	/**
	 * Closes the Snmp session and its transport, releasing the UDP socket and listener thread.
	 */
	public void close() {
		try {
			context.close();
		} catch (IOException e) {
			LOGGER.error("Failed to close SNMP session", e);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// The Snmp session is also closed here, when the object is collected.
		context.close();
		super.finalize();
	}

}
