package com.gallatix.commons.slp.messages;

import com.gallatix.commons.slp.SLPConstants;
import com.gallatix.commons.slp.ServiceType;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SrvRqst (RFC 2608 section 8.1): finds the services of a type that match an LDAPv3 predicate.
 */
public class ServiceRequest extends SLPMessage
{
    private final ServiceType type;
    private final String predicate;
    private final String spi;

    /**
     * @param config the SLP configuration
     * @param type the service type
     * @param predicate the search filter, empty for all
     */
    public ServiceRequest(SLPConfig config, ServiceType type, String predicate)
    {
        super(config, SLPConstants.SRV_RQST, false);
        this.type = type;
        this.predicate = predicate;
        this.spi = config.isSecurityEnabled() ? config.getSPI() : "";
    }

    @Override
    public int calcSize()
    {
        return sizeOf("") + sizeOf(type.toString()) + sizeOf(config.getScopes()) + sizeOf(predicate) + sizeOf(spi);
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException
    {
        writeString(out, "");
        writeString(out, type.toString());
        writeString(out, config.getScopes());
        writeString(out, predicate);
        writeString(out, spi);
    }

    @Override
    protected Object[] fields()
    {
        return new Object[] { type, config.getScopes(), predicate, spi };
    }
}
