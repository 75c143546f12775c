package com.gallatix.commons.slp.messages;

import com.gallatix.commons.slp.SLPConstants;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * AttrRqst (RFC 2608 section 10.3): finds the attributes of a service URL or of all services of
 * a type.
 */
public class AttributeRequest extends SLPMessage
{
    private final String url;
    private final String tags;
    private final String spi;

    /**
     * @param config the SLP configuration
     * @param url a service URL or service type
     * @param tags the attribute tags wanted, comma separated, empty for all
     */
    public AttributeRequest(SLPConfig config, String url, String tags)
    {
        super(config, SLPConstants.ATTR_RQST, false);
        this.url = url;
        this.tags = tags == null ? "" : tags;
        this.spi = config.isSecurityEnabled() ? config.getSPI() : "";
    }

    @Override
    public int calcSize()
    {
        return sizeOf("") + sizeOf(url) + sizeOf(config.getScopes()) + sizeOf(tags) + sizeOf(spi);
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException
    {
        writeString(out, "");
        writeString(out, url);
        writeString(out, config.getScopes());
        writeString(out, tags);
        writeString(out, spi);
    }

    @Override
    protected Object[] fields()
    {
        return new Object[] { url, config.getScopes(), tags, spi };
    }
}
