package com.gallatix.commons.slp;

import com.gallatix.commons.Constants;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A service URL with its lifetime, as carried in a URL entry (RFC 2608 section 4.3), signed when
 * security is on.
 */
public class ServiceURL
{
    private final SLPConfig config;
    private String url;
    private int lifetime;
    private ServiceType serviceType;
    private String host;
    private int port;
    private String urlPath;
    private List<AuthenticationBlock> authBlocks = new ArrayList<AuthenticationBlock>();

    /**
     * An empty URL, to be filled by {@link #readExternal(DataInputStream)}.
     *
     * @param config the SLP configuration
     */
    public ServiceURL(SLPConfig config)
    {
        this.config = config;
    }

    /**
     * @param config the SLP configuration
     * @param url the "service:" URL
     * @param lifetime the lifetime in seconds
     * @throws ServiceLocationException if the URL is malformed
     */
    public ServiceURL(SLPConfig config, String url, int lifetime) throws ServiceLocationException
    {
        this.config = config;
        this.lifetime = lifetime;
        parse(url);
    }

    private void parse(String str) throws ServiceLocationException
    {
        int sep = str == null ? -1 : str.indexOf("://");
        if (sep < 0 || !str.startsWith("service:"))
        {
            throw new ServiceLocationException("Malformed service url [" + str + "]. ", SLPConstants.PARSE_ERROR);
        }
        url = str;
        serviceType = new ServiceType(str.substring(0, sep));
        String rest = str.substring(sep + 3);
        int slash = rest.indexOf('/');
        String authority = slash < 0 ? rest : rest.substring(0, slash);
        urlPath = slash < 0 ? "" : rest.substring(slash);
        int colon = authority.lastIndexOf(':');
        host = colon < 0 ? authority : authority.substring(0, colon);
        try
        {
            port = colon < 0 ? 0 : Integer.parseInt(authority.substring(colon + 1));
        }
        catch (NumberFormatException e)
        {
            throw new ServiceLocationException("Malformed service url [" + str + "]. ", SLPConstants.PARSE_ERROR);
        }
    }

    /**
     * Signs the URL with the configured SPI when security is on.
     *
     * @throws ServiceLocationException if it cannot be signed
     */
    public void sign() throws ServiceLocationException
    {
        authBlocks.clear();
        if (config.isSecurityEnabled())
        {
            int timestamp = (int) (ServiceLocationManager.getTimestamp() + lifetime);
            authBlocks.add(new AuthenticationBlock(config, SLPConstants.BSD_DSA, config.getSPI(), timestamp,
                signedData()));
        }
    }

    /**
     * @return true when every authentication block of the URL verifies; with security on, a URL
     *         without a block does not
     * @throws ServiceLocationException if a block cannot be verified
     */
    public boolean verify() throws ServiceLocationException
    {
        if (authBlocks.isEmpty())
        {
            return !config.isSecurityEnabled();
        }
        for (AuthenticationBlock block : authBlocks)
        {
            if (!block.verify(signedData()))
            {
                return false;
            }
        }
        return true;
    }

    private byte[] signedData()
    {
        byte[] bytes = url.getBytes(Constants.UTF8);
        byte[] data = new byte[bytes.length + 2];
        data[0] = (byte) (bytes.length >> 8);
        data[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, data, 2, bytes.length);
        return data;
    }

    /**
     * @return the size of the URL entry in bytes
     */
    public int calcSize()
    {
        int size = 6 + url.getBytes(Constants.UTF8).length;
        for (AuthenticationBlock block : authBlocks)
        {
            size += block.calcSize();
        }
        return size;
    }

    /**
     * Writes the URL entry.
     *
     * @param out the stream
     * @throws IOException on write errors
     */
    public void writeExternal(DataOutputStream out) throws IOException
    {
        out.writeByte(0);
        out.writeShort(lifetime);
        byte[] bytes = url.getBytes(Constants.UTF8);
        out.writeShort(bytes.length);
        out.write(bytes);
        out.writeByte(authBlocks.size());
        for (AuthenticationBlock block : authBlocks)
        {
            block.writeBlock(out);
        }
    }

    /**
     * Reads a URL entry.
     *
     * @param in the stream
     * @throws IOException on read errors
     * @throws ServiceLocationException if the entry is malformed
     */
    public void readExternal(DataInputStream in) throws IOException, ServiceLocationException
    {
        in.readUnsignedByte();
        lifetime = in.readUnsignedShort();
        byte[] bytes = new byte[in.readUnsignedShort()];
        in.readFully(bytes);
        parse(new String(bytes, Constants.UTF8));
        authBlocks.clear();
        for (int n = in.readUnsignedByte(); n > 0; n--)
        {
            authBlocks.add(AuthenticationBlock.readBlock(config, in));
        }
    }

    public int getLifetime()
    {
        return lifetime;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public String getURLPath()
    {
        return urlPath;
    }

    /**
     * @return the transport, empty for IP
     */
    public String getTransport()
    {
        return "";
    }

    public String getURL()
    {
        return url;
    }

    public ServiceType getServiceType()
    {
        return serviceType;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof ServiceURL && url.equals(((ServiceURL) obj).url);
    }

    @Override
    public int hashCode()
    {
        return url.hashCode();
    }

    @Override
    public String toString()
    {
        return url;
    }
}
