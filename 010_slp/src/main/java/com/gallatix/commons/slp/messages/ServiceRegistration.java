/*
 * Builds a SrvReg message: the URL entry, service type, scopes and attribute list, then an
 * attribute authentication count of 0 or 1, followed by the block itself when there is one. The
 * attribute block exists only after sign() runs with security enabled. Both calcSize() and
 * writeBody() test the same field, so sign() has to run before writeMessage() for the declared
 * size to match the bytes written.
 */
package com.gallatix.commons.slp.messages;

import com.gallatix.commons.Constants;
import com.gallatix.commons.slp.AuthenticationBlock;
import com.gallatix.commons.slp.SLPAttributeHelper;
import com.gallatix.commons.slp.SLPConstants;
import com.gallatix.commons.slp.ServiceLocationAttribute;
import com.gallatix.commons.slp.ServiceLocationException;
import com.gallatix.commons.slp.ServiceLocationManager;
import com.gallatix.commons.slp.ServiceURL;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * SrvReg (RFC 2608 section 8.3): registers a service URL with its attributes, always as a fresh
 * registration.
 */
public class ServiceRegistration extends SLPMessage
{
    private final ServiceURL url;
    /**
     * Turned into a string once, in the constructor, so later changes to the caller's list do not
     * reach this message.
     */
    private final String attrList;
    /**
     * Stays null until sign() runs with security enabled; while null, no block is written and none
     * is counted.
     */
    private AuthenticationBlock attrAuth;

    /**
     * @param config the SLP configuration
     * @param url the service URL
     * @param attrs its attributes
     */
    public ServiceRegistration(SLPConfig config, ServiceURL url, List<ServiceLocationAttribute> attrs)
    {
        // The true sets the fresh flag in the header of every registration.
        super(config, SLPConstants.SRV_REG, true);
        this.url = url;
        this.attrList = SLPAttributeHelper.getInstance().getAttributesString(attrs);
    }

    /**
     * Signs the URL and the attribute list when security is on.
     */
    @Override
    public void sign() throws ServiceLocationException
    {
        url.sign();
        // Cleared first, so a second call with security now disabled drops a block left by an
        // earlier call.
        attrAuth = null;
        if (config.isSecurityEnabled())
        {
            // The signed data is the list's 2-byte big-endian length followed by its UTF-8 bytes.
            // For example, a 300-byte list (0x012C) gives data[0]=1 and data[1]=44.
            byte[] list = attrList.getBytes(Constants.UTF8);
            byte[] data = new byte[list.length + 2];
            data[0] = (byte) (list.length >> 8);
            data[1] = (byte) list.length;
            System.arraycopy(list, 0, data, 2, list.length);
            // The block's expiry is the current timestamp plus the URL's lifetime, cast to int.
            attrAuth = new AuthenticationBlock(config, SLPConstants.BSD_DSA, config.getSPI(),
                (int) (ServiceLocationManager.getTimestamp() + url.getLifetime()), data);
        }
    }

    @Override
    public int calcSize()
    {
        // The 1 counts the attribute-auth count byte written in writeBody().
        return url.calcSize() + sizeOf(url.getServiceType().toString()) + sizeOf(config.getScopes())
            + sizeOf(attrList) + 1 + (attrAuth == null ? 0 : attrAuth.calcSize());
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException
    {
        url.writeExternal(out);
        writeString(out, url.getServiceType().toString());
        writeString(out, config.getScopes());
        writeString(out, attrList);
        // The count byte is 1 exactly when a block follows, which keeps it in step with
        // calcSize().
        out.writeByte(attrAuth == null ? 0 : 1);
        if (attrAuth != null)
        {
            attrAuth.writeBlock(out);
        }
    }

    @Override
    protected Object[] fields()
    {
        // The authentication block is left out, so equality and hash code do not depend on whether
        // the message was signed.
        return new Object[] { url, config.getScopes(), attrList };
    }
}
