package com.gallatix.commons.slp.messages;

import com.gallatix.commons.slp.SLPConstants;
import com.gallatix.commons.slp.ServiceLocationException;
import com.gallatix.commons.slp.ServiceURL;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SrvDeReg (RFC 2608 section 10.6): removes a service URL with all its attributes.
 */
public class ServiceDeregistration extends SLPMessage
{
    private final ServiceURL url;

    /**
     * @param config the SLP configuration
     * @param url the service URL
     */
    public ServiceDeregistration(SLPConfig config, ServiceURL url)
    {
        super(config, SLPConstants.SRV_DEREG, false);
        this.url = url;
    }

    /**
     * Signs the URL when security is on.
     */
    @Override
    public void sign() throws ServiceLocationException
    {
        url.sign();
    }

    @Override
    public int calcSize()
    {
        return sizeOf(config.getScopes()) + url.calcSize() + sizeOf("");
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException
    {
        writeString(out, config.getScopes());
        url.writeExternal(out);
        writeString(out, "");
    }

    @Override
    protected Object[] fields()
    {
        return new Object[] { config.getScopes(), url };
    }
}
