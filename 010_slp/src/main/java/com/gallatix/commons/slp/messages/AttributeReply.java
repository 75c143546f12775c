package com.gallatix.commons.slp.messages;

import com.gallatix.commons.slp.SLPAttributeHelper;
import com.gallatix.commons.slp.SLPConstants;
import com.gallatix.commons.slp.ServiceLocationAttribute;
import com.gallatix.commons.slp.ServiceLocationException;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * AttrRply (RFC 2608 section 10.4): the attributes found.
 */
public class AttributeReply
{
    private final int errorCode;
    private List<ServiceLocationAttribute> attributes = new ArrayList<ServiceLocationAttribute>();

    /**
     * @param in the body, after the header
     * @throws IOException on read errors
     * @throws ServiceLocationException if an attribute is malformed
     */
    public AttributeReply(DataInputStream in) throws IOException, ServiceLocationException
    {
        errorCode = in.readUnsignedShort();
        if (errorCode == SLPConstants.OK)
        {
            attributes = SLPAttributeHelper.getInstance().readFromList(SLPMessage.readString(in));
        }
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public List<ServiceLocationAttribute> getAttributes()
    {
        return attributes;
    }
}
