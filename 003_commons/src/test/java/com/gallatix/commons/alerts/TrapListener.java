package com.gallatix.commons.alerts;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.MultiThreadedMessageDispatcher;
import org.snmp4j.util.ThreadPool;

/**
 * The Trap listener recovers traps for validation
 *
 */
public class TrapListener implements CommandResponder {
    /**
     * Collects traps received on one UDP port so tests can count them per SNMP version.
     */
    private final Snmp snmp;
    private final ThreadPool threadPool;
    private final List<PDUv1> trapV1Pdus = Collections.synchronizedList(new ArrayList<PDUv1>());
    private final List<PDU> trapV2Pdus = Collections.synchronizedList(new ArrayList<PDU>());

    /**
     * C'tor starts listening for traps on the given UDP port.
     *
     * @param port the free port we can bind to
     * @throws java.net.UnknownHostException couldn't get local host
     * @throws java.io.IOException some IO error
     */
    public TrapListener(int port) throws UnknownHostException, IOException {
        System.out.println("Trap listener on port " + port);
        // pool of 10 threads to dispatch incoming messages
        threadPool = ThreadPool.create("Trap", 10);
        MultiThreadedMessageDispatcher dispatcher = new MultiThreadedMessageDispatcher(threadPool, new MessageDispatcherImpl());
        Address listenAddress = GenericAddress.parse("udp:0.0.0.0/" + port);
        TransportMapping<?> transport = new DefaultUdpTransportMapping((UdpAddress) listenAddress);
        snmp = new Snmp(dispatcher, transport);
        // Both v1 and v2c models are registered. Without one, traps of that version are not
        // decoded and never reach processPdu.
        snmp.getMessageDispatcher().addMessageProcessingModel(new MPv1());
        snmp.getMessageDispatcher().addMessageProcessingModel(new MPv2c());
        snmp.listen();
        snmp.addCommandResponder(this);
    }

    /**
     * Closes the Snmp session and its transport, freeing the port for the next listener,
     * and stops the dispatch thread pool.
     */
    public void stop() throws IOException {
        snmp.close();
        threadPool.stop();
    }

    /**
     * Called on a dispatcher pool thread for each received PDU. PDUv1 extends PDU, so everything
     * not v1 is counted as v2.
     */
    public void processPdu(CommandResponderEvent event) {
        PDU pdu = event.getPDU();
        System.out.println(pdu);
        if (pdu instanceof PDUv1) {
            trapV1Pdus.add((PDUv1)pdu);
        } else {
            trapV2Pdus.add(pdu);
        }
    }

    public List<PDUv1> getTrapV1Pdus() {
        return trapV1Pdus;
    }

    public List<PDU> getTrapV2Pdus() {
        return trapV2Pdus;
    }
}
