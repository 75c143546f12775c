package com.gallatix.commons.slp.messages;

import com.gallatix.commons.Constants;
import com.gallatix.commons.slp.SLPConstants;
import com.gallatix.commons.slp.ServiceLocationException;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * An SLP request: a header followed by the body of its subclass.
 */
public abstract class SLPMessage
{
    protected final SLPConfig config;
    private final int functionId;
    private final boolean fresh;
    private int xid;

    protected SLPMessage(SLPConfig config, int functionId, boolean fresh)
    {
        this.config = config;
        this.functionId = functionId;
        this.fresh = fresh;
    }

    /**
     * @return the size of the body in bytes
     */
    public abstract int calcSize();

    protected abstract void writeBody(DataOutputStream out) throws IOException;

    /**
     * @return the fields that make up the body, for equals, hashCode and toString
     */
    protected abstract Object[] fields();

    /**
     * Adds the authentication blocks when security is on; nothing by default.
     *
     * @throws ServiceLocationException if signing fails
     */
    public void sign() throws ServiceLocationException
    {
        // a request without authentication blocks
    }

    /**
     * Writes header and body.
     *
     * @param out the stream
     * @param multicast whether the request is sent multicast
     * @throws IOException on write errors
     */
    public void writeMessage(DataOutputStream out, boolean multicast) throws IOException
    {
        int size = SLPConstants.HEADER_SIZE + config.getLocale().getLanguage().getBytes(Constants.UTF8).length
            + calcSize();
        new SLPMessageHeader(SLPConstants.SLP_VERSION, functionId, xid, size, false, fresh, config.getLocale(),
            multicast, config.getMTU()).write(out);
        writeBody(out);
    }

    public int getFunctionId()
    {
        return functionId;
    }

    public int getXid()
    {
        return xid;
    }

    public void setXid(int xid)
    {
        this.xid = xid;
    }

    /**
     * @return the size of the string with its 2-byte length
     */
    protected static int sizeOf(String str)
    {
        return 2 + str.getBytes(Constants.UTF8).length;
    }

    protected static void writeString(DataOutputStream out, String str) throws IOException
    {
        byte[] bytes = str.getBytes(Constants.UTF8);
        out.writeShort(bytes.length);
        out.write(bytes);
    }

    /**
     * Reads a string with its 2-byte length.
     */
    static String readString(DataInputStream in) throws IOException
    {
        byte[] bytes = new byte[in.readUnsignedShort()];
        in.readFully(bytes);
        return new String(bytes, Constants.UTF8);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj != null && obj.getClass() == getClass() && Arrays.equals(fields(), ((SLPMessage) obj).fields());
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(fields());
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + Arrays.toString(fields());
    }
}
