package com.gallatix.commons.slp;

import com.gallatix.commons.slp.configuration.SLPConfig;

/**
 * Hands out the {@link Advertiser} and the {@link Locator} that share one configuration and
 * network manager.
 */
public class ServiceLocationManager
{
    private final Advertiser advertiser;
    private final Locator locator;

    /**
     * @param config the SLP configuration
     * @param netManager talks to the directory agent
     */
    public ServiceLocationManager(SLPConfig config, NetworkManager netManager)
    {
        advertiser = new Advertiser(config, netManager);
        locator = new Locator(config, netManager);
    }

    public Advertiser getAdvertiser()
    {
        return advertiser;
    }

    public Locator getLocator()
    {
        return locator;
    }

    /**
     * @return the time in whole seconds since the epoch, as SLP timestamps count it
     */
    public static long getTimestamp()
    {
        return System.currentTimeMillis() / 1000L;
    }
}
