package com.gallatix.commons.slp;

import com.gallatix.commons.alerts.Alert;
import com.gallatix.commons.alerts.AlertType;
import com.gallatix.commons.alerts.Level;
import com.gallatix.commons.alerts.Notifier;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps a service URL registered with the attribute (AgentName=name): registers it at once and
 * again before each lease (the URL's lifetime) runs out. A failed registration is logged and
 * notified, and retried at the next renewal. {@link #shutdown()} deregisters.
 */
public class SLPRegistrarThread extends Thread
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SLPRegistrarThread.class);

    private static final AlertType REGISTRATION_FAILED = new AlertType("SLP registration of {0} failed: {1}",
        Level.ERROR);

    private final Advertiser advertiser;
    private final ServiceURL url;
    private final List<ServiceLocationAttribute> attributes = new ArrayList<ServiceLocationAttribute>();
    private volatile Notifier notifier;
    private volatile boolean stopped;

    /**
     * @param slm gives the advertiser
     * @param url the service URL, its lifetime is the lease in seconds
     * @param agentName the AgentName attribute value
     * @param notifier told of failed registrations, may be null
     * @throws SLPRegistrarException if the agent name is not a valid attribute value
     */
    public SLPRegistrarThread(ServiceLocationManager slm, ServiceURL url, String agentName, Notifier notifier)
        throws SLPRegistrarException
    {
        super("SLPRegistrar-" + url);
        setDaemon(true);
        this.advertiser = slm.getAdvertiser();
        this.url = url;
        this.notifier = notifier;
        try
        {
            List<AttributeValue<?>> values = new ArrayList<AttributeValue<?>>();
            values.add(new StringAttributeValue(agentName));
            attributes.add(new ServiceLocationAttribute("AgentName", values));
        }
        catch (ServiceLocationException | IllegalArgumentException e)
        {
            throw new SLPRegistrarException("Invalid agent name " + agentName, e);
        }
    }

    public void setNotifier(Notifier notifier)
    {
        this.notifier = notifier;
    }

    @Override
    public void run()
    {
        // renew when three quarters of the lease have passed
        long renewal = Math.max(1L, url.getLifetime() * 750L);
        while (!stopped)
        {
            try
            {
                advertiser.register(url, attributes);
                LOGGER.debug("Registered {}", url);
            }
            catch (ServiceLocationException e)
            {
                LOGGER.error("SLP registration of {} failed", url, e);
                Notifier n = notifier;
                if (n != null)
                {
                    n.notifyAlert(new Alert(REGISTRATION_FAILED, null, url, e.getMessage()), null);
                }
            }
            try
            {
                Thread.sleep(renewal);
            }
            catch (InterruptedException e)
            {
                break;
            }
        }
    }

    /**
     * Stops the renewals and deregisters the URL. Later calls do nothing.
     */
    public void shutdown()
    {
        synchronized (this)
        {
            if (stopped)
            {
                return;
            }
            stopped = true;
        }
        interrupt();
        try
        {
            join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        try
        {
            advertiser.deregister(url);
            LOGGER.debug("Deregistered {}", url);
        }
        catch (ServiceLocationException e)
        {
            LOGGER.error("SLP deregistration of {} failed", url, e);
        }
    }
}
