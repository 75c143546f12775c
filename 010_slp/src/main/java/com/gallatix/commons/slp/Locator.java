package com.gallatix.commons.slp;

import com.gallatix.commons.slp.configuration.SLPConfig;
import com.gallatix.commons.slp.messages.AttributeReply;
import com.gallatix.commons.slp.messages.AttributeRequest;
import com.gallatix.commons.slp.messages.ServiceReply;
import com.gallatix.commons.slp.messages.ServiceRequest;
import com.gallatix.commons.slp.messages.ServiceTypeReply;
import com.gallatix.commons.slp.messages.ServiceTypeRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds services, service types and attributes at the directory agent.
 */
public class Locator
{
    private final SLPConfig config;
    private final NetworkManager netManager;

    /**
     * @param config the SLP configuration
     * @param netManager sends the requests
     */
    public Locator(SLPConfig config, NetworkManager netManager)
    {
        this.config = config;
        this.netManager = netManager;
    }

    /**
     * @param type the service type
     * @param filter an LDAPv3 search filter over the attributes; null, empty or "*" for all
     * @return the URLs found; with security on, only those whose signature verifies
     * @throws ServiceLocationException if the look-up fails
     */
    public ServiceURLEnumeration findServices(ServiceType type, String filter) throws ServiceLocationException
    {
        // the DA drops a request whose predicate is "*"
        String predicate = filter == null || "*".equals(filter) ? "" : filter;
        try
        {
            ServiceReply reply = new ServiceReply(config, netManager.send(new ServiceRequest(config, type, predicate)));
            check(reply.getErrorCode(), "Service request for " + type);
            List<ServiceURL> urls = new ArrayList<ServiceURL>();
            for (ServiceURL url : reply.getURLs())
            {
                if (url.verify())
                {
                    urls.add(url);
                }
            }
            return new ServiceURLEnumeration(urls);
        }
        catch (IOException e)
        {
            throw malformed(e);
        }
    }

    /**
     * @param namingAuthority the naming authority, "*" for all, "" for IANA
     * @return the service types found
     * @throws ServiceLocationException if the look-up fails
     */
    public ServiceTypeEnumeration findServiceTypes(String namingAuthority) throws ServiceLocationException
    {
        try
        {
            ServiceTypeReply reply = new ServiceTypeReply(netManager.send(new ServiceTypeRequest(config,
                namingAuthority)));
            check(reply.getErrorCode(), "Service type request");
            return new ServiceTypeEnumeration(reply.getTypes());
        }
        catch (IOException e)
        {
            throw malformed(e);
        }
    }

    /**
     * @param type the service type
     * @param tags the attribute tags, comma separated; null or empty for all
     * @return the attributes of all services of the type
     * @throws ServiceLocationException if the look-up fails
     */
    public SlpAttributeEnumeration findAttributes(ServiceType type, String tags) throws ServiceLocationException
    {
        return findAttributes(type.toString(), tags);
    }

    /**
     * @param url the service URL
     * @param tags the attribute tags, comma separated; null or empty for all
     * @return the attributes of the service
     * @throws ServiceLocationException if the look-up fails
     */
    public SlpAttributeEnumeration findAttributes(ServiceURL url, String tags) throws ServiceLocationException
    {
        return findAttributes(url.getURL(), tags);
    }

    private SlpAttributeEnumeration findAttributes(String url, String tags) throws ServiceLocationException
    {
        try
        {
            AttributeReply reply = new AttributeReply(netManager.send(new AttributeRequest(config, url, tags)));
            check(reply.getErrorCode(), "Attribute request for " + url);
            return new SlpAttributeEnumeration(reply.getAttributes());
        }
        catch (IOException e)
        {
            throw malformed(e);
        }
    }

    private static void check(int errorCode, String what) throws ServiceLocationException
    {
        if (errorCode != SLPConstants.OK)
        {
            throw new ServiceLocationException(what + " failed.", (short) errorCode);
        }
    }

    private static ServiceLocationException malformed(IOException e)
    {
        return new ServiceLocationException("Malformed reply from the directory agent.", SLPConstants.PARSE_ERROR, e);
    }
}
