/*
 * Parses a SrvTypeRply body by reading the error code and then, only when it is OK, the
 * comma-separated type list. On any other code the list string is never read, and the type list
 * stays empty.
 */
package com.gallatix.commons.slp.messages;

import com.gallatix.commons.slp.SLPConstants;
import com.gallatix.commons.slp.ServiceType;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * SrvTypeRply (RFC 2608 section 10.2): the service types found.
 */
public class ServiceTypeReply
{
    private final int errorCode;
    private final List<ServiceType> types = new ArrayList<ServiceType>();

    /**
     * @param in the body, after the header
     * @throws IOException on read errors
     */
    public ServiceTypeReply(DataInputStream in) throws IOException
    {
        errorCode = in.readUnsignedShort();
        if (errorCode == SLPConstants.OK)
        {
            // StringUtils.split merges adjacent commas and yields an empty array for "". For
            // example, "service:a,,service:b" gives two types and an empty string gives none.
            for (String type : StringUtils.split(SLPMessage.readString(in), ','))
            {
                types.add(new ServiceType(type));
            }
        }
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public List<ServiceType> getTypes()
    {
        return types;
    }
}
