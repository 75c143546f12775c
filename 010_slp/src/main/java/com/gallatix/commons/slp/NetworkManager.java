package com.gallatix.commons.slp;

import com.gallatix.commons.slp.messages.SLPMessage;

import java.io.DataInputStream;
import java.net.InetAddress;

/**
 * Sends SLP requests to the directory agent and hands back the replies.
 */
public interface NetworkManager
{
    /**
     * @return the directory agent address requests go to
     * @throws ServiceLocationException if the address cannot be resolved
     */
    InetAddress getDaAddress() throws ServiceLocationException;

    /**
     * Sends a request and waits for its reply.
     *
     * @param request the request
     * @return the body of the reply, after its header
     * @throws ServiceLocationException if no reply comes or the network fails
     */
    DataInputStream send(SLPMessage request) throws ServiceLocationException;
}
