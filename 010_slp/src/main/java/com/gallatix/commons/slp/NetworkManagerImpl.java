/*
 * Sends each SLP request and returns a stream placed just after the reply's header. send resolves
 * the target address, gives the request a fresh XID, serializes it, and tries UDP when it fits the
 * MTU. When the request is too large, or the matching UDP reply has the overflow flag set, the
 * same bytes are sent again over TCP. The XID counter is the only state shared between calls.
 */
package com.gallatix.commons.slp;

import com.gallatix.commons.slp.configuration.SLPConfig;
import com.gallatix.commons.slp.messages.SLPMessage;
import com.gallatix.commons.slp.messages.SLPMessageHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends requests to the first configured directory agent over UDP, retrying with the datagram
 * timeouts, and over TCP when a request does not fit the MTU or the reply overflows. Without a
 * configured DA, requests go to the SLP multicast group with the multicast timeouts and TTL.
 */
public class NetworkManagerImpl implements NetworkManager
{
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkManagerImpl.class);

    private final SLPConfig config;
    /**
     * Starts at the low 16 bits of nanoTime. Being atomic, concurrent sends each draw a distinct
     * value before the 16-bit mask is applied.
     */
    private final AtomicInteger xid = new AtomicInteger((int) System.nanoTime() & 0xffff);

    /**
     * Contacts nobody yet.
     *
     * @param config the SLP configuration
     */
    public NetworkManagerImpl(SLPConfig config)
    {
        this.config = config;
    }

    @Override
    public InetAddress getDaAddress() throws ServiceLocationException
    {
        // Only the first configured DA is ever used. With an empty list, requests go to the SLP
        // multicast group.
        String addr = config.getDaAddresses().isEmpty() ? SLPConstants.SLP_MCAST_ADDRESS
            : config.getDaAddresses().get(0);
        try
        {
            return InetAddress.getByName(addr);
        }
        catch (UnknownHostException e)
        {
            throw new ServiceLocationException("Unknown directory agent " + addr, SLPConstants.NETWORK_INIT_FAILED, e);
        }
    }

    @Override
    public DataInputStream send(SLPMessage request) throws ServiceLocationException
    {
        InetAddress da = getDaAddress();
        // Must come before writeMessage so the serialized header carries this XID, which sendUdp
        // then matches replies against. The mask wraps 0x10000 to 0.
        request.setXid(xid.incrementAndGet() & 0xffff);
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Tells writeMessage whether the destination is a multicast address.
            request.writeMessage(new DataOutputStream(baos), da.isMulticastAddress());
            byte[] data = baos.toByteArray();
            // A request longer than the MTU skips UDP entirely; e.g. with MTU 1400, a 1500-byte
            // request goes straight to TCP.
            byte[] reply = data.length > config.getMTU() ? null : sendUdp(da, data, request.getXid());
            if (reply == null)
            {
                reply = sendTcp(da, data);
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply));
            // Consumes the header so the caller reads only the body. A header parse failure
            // surfaces as an IOException and is reported as NETWORK_ERROR.
            new SLPMessageHeader(config.getMTU()).read(in);
            return in;
        }
        catch (IOException e)
        {
            throw new ServiceLocationException("Failed to talk to the directory agent " + da + ": " + e.getMessage(),
                SLPConstants.NETWORK_ERROR, e);
        }
    }

    /**
     * @return the reply, or null when it overflowed
     */
    private byte[] sendUdp(InetAddress da, byte[] data, int requestXid) throws IOException, ServiceLocationException
    {
        boolean multicast = da.isMulticastAddress();
        // try-with-resources closes the socket on every exit, including the early return.
        try (DatagramSocket socket = multicast ? new MulticastSocket() : new DatagramSocket())
        {
            if (multicast)
            {
                ((MulticastSocket) socket).setTimeToLive(config.getMcastTTL());
            }
            byte[] buf = new byte[config.getMTU()];
            // The request is resent once per timeout entry; e.g. timeouts {1000, 2000} give up to
            // two sends, waiting 1 s and then 2 s.
            for (int timeout : multicast ? config.getMcastTimeouts() : config.getDatagramTimeouts())
            {
                socket.send(new DatagramPacket(data, data.length, da, config.getPort()));
                socket.setSoTimeout(timeout);
                try
                {
                    // Replies with another XID, such as late answers to earlier requests, are
                    // dropped. Each receive waits the full timeout again, so stray replies
                    // lengthen the wait.
                    while (true)
                    {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        socket.receive(packet);
                        SLPMessageHeader header = new SLPMessageHeader(config.getMTU());
                        header.read(new DataInputStream(new ByteArrayInputStream(buf, 0, packet.getLength())));
                        if (header.getXid() == requestXid)
                        {
                            // A null return makes send fall back to TCP. The copy trims the
                            // MTU-sized buffer to the packet's real length.
                            return header.isOverflow() ? null : Arrays.copyOf(buf, packet.getLength());
                        }
                        LOGGER.debug("Dropped a reply with XID {} while waiting for {}", header.getXid(), requestXid);
                    }
                }
                catch (SocketTimeoutException e)
                {
                    LOGGER.debug("No reply from {} within {} ms", da, timeout);
                }
            }
        }
        // Reached only when every timeout lapsed without a matching reply.
        throw new ServiceLocationException("No reply from the directory agent " + da, SLPConstants.NETWORK_TIMED_OUT);
    }

    private byte[] sendTcp(InetAddress da, byte[] data) throws IOException
    {
        try (Socket socket = new Socket())
        {
            // TCP reuses the first datagram timeout for both the connect and each read.
            int timeout = config.getDatagramTimeouts()[0];
            socket.connect(new InetSocketAddress(da, config.getPort()), timeout);
            socket.setSoTimeout(timeout);
            socket.getOutputStream().write(data);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] start = new byte[5];
            in.readFully(start);
            // Bytes 2 to 4 of an SLP header hold the 24-bit big-endian message length; e.g. 00 01
            // 2c gives 300.
            int length = ((start[2] & 0xff) << 16) | ((start[3] & 0xff) << 8) | (start[4] & 0xff);
            // Sizes the buffer to the whole message with the five bytes already read in front.
            // Math.max keeps it at least five long if the length field is smaller.
            byte[] reply = Arrays.copyOf(start, Math.max(length, start.length));
            in.readFully(reply, start.length, reply.length - start.length);
            return reply;
        }
    }
}
