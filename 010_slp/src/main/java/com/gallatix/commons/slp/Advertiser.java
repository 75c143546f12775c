package com.gallatix.commons.slp;

import com.gallatix.commons.slp.configuration.SLPConfig;
import com.gallatix.commons.slp.messages.SLPMessage;
import com.gallatix.commons.slp.messages.ServiceAcknowledgement;
import com.gallatix.commons.slp.messages.ServiceDeregistration;
import com.gallatix.commons.slp.messages.ServiceRegistration;

import java.io.IOException;
import java.util.List;

/**
 * Registers and deregisters services with the directory agent, signed when security is on.
 */
public class Advertiser
{
    private final SLPConfig config;
    private final NetworkManager netManager;

    /**
     * @param config the SLP configuration
     * @param netManager sends the messages
     */
    public Advertiser(SLPConfig config, NetworkManager netManager)
    {
        this.config = config;
        this.netManager = netManager;
    }

    /**
     * Registers the URL with its attributes and waits for the acknowledgement.
     *
     * @param url the service URL, its lifetime is the lease
     * @param attributes the attributes
     * @throws ServiceLocationException if the DA refuses it or cannot be reached
     */
    public void register(ServiceURL url, List<ServiceLocationAttribute> attributes) throws ServiceLocationException
    {
        send(new ServiceRegistration(config, url, attributes), "Registration of " + url);
    }

    /**
     * Removes the URL and waits for the acknowledgement.
     *
     * @param url the service URL
     * @throws ServiceLocationException if the DA refuses it or cannot be reached
     */
    public void deregister(ServiceURL url) throws ServiceLocationException
    {
        send(new ServiceDeregistration(config, url), "Deregistration of " + url);
    }

    private void send(SLPMessage message, String what) throws ServiceLocationException
    {
        message.sign();
        try
        {
            int errorCode = new ServiceAcknowledgement(netManager.send(message)).getErrorCode();
            if (errorCode != SLPConstants.OK)
            {
                throw new ServiceLocationException(what + " failed.", (short) errorCode);
            }
        }
        catch (IOException e)
        {
            throw new ServiceLocationException(what + " got a malformed reply.", SLPConstants.PARSE_ERROR, e);
        }
    }
}
