package com.gallatix.commons.slp.messages;

import com.gallatix.commons.slp.SLPConstants;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SrvTypeRqst (RFC 2608 section 10.1): finds the service types of a naming authority; "*" asks
 * for all of them, "" for the IANA ones.
 */
public class ServiceTypeRequest extends SLPMessage
{
    private final String namingAuthority;

    /**
     * @param config the SLP configuration
     * @param namingAuthority the naming authority, "*" for all
     */
    public ServiceTypeRequest(SLPConfig config, String namingAuthority)
    {
        super(config, SLPConstants.SRV_TYPE_RQST, false);
        this.namingAuthority = namingAuthority;
    }

    private boolean isAll()
    {
        return "*".equals(namingAuthority);
    }

    @Override
    public int calcSize()
    {
        return sizeOf("") + (isAll() ? 2 : sizeOf(namingAuthority)) + sizeOf(config.getScopes());
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException
    {
        writeString(out, "");
        if (isAll())
        {
            out.writeShort(SLPConstants.NA_ALL);
        }
        else
        {
            writeString(out, namingAuthority);
        }
        writeString(out, config.getScopes());
    }

    @Override
    protected Object[] fields()
    {
        return new Object[] { namingAuthority, config.getScopes() };
    }
}
