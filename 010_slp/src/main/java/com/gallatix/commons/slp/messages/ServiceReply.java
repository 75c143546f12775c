package com.gallatix.commons.slp.messages;

import com.gallatix.commons.slp.SLPConstants;
import com.gallatix.commons.slp.ServiceLocationException;
import com.gallatix.commons.slp.ServiceURL;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * SrvRply (RFC 2608 section 8.2): the service URLs found.
 */
public class ServiceReply
{
    private final int errorCode;
    private final List<ServiceURL> urls = new ArrayList<ServiceURL>();

    /**
     * @param config the SLP configuration
     * @param in the body, after the header
     * @throws IOException on read errors
     * @throws ServiceLocationException if a URL entry is malformed
     */
    public ServiceReply(SLPConfig config, DataInputStream in) throws IOException, ServiceLocationException
    {
        errorCode = in.readUnsignedShort();
        for (int n = errorCode == SLPConstants.OK ? in.readUnsignedShort() : 0; n > 0; n--)
        {
            ServiceURL url = new ServiceURL(config);
            url.readExternal(in);
            urls.add(url);
        }
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public List<ServiceURL> getURLs()
    {
        return urls;
    }
}
