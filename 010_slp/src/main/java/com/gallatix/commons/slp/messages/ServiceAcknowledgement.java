package com.gallatix.commons.slp.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * SrvAck (RFC 2608 section 8.4): the answer to a registration or deregistration.
 */
public class ServiceAcknowledgement
{
    private final int errorCode;

    /**
     * @param in the body, after the header
     * @throws IOException on read errors
     */
    public ServiceAcknowledgement(DataInputStream in) throws IOException
    {
        errorCode = in.readUnsignedShort();
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
