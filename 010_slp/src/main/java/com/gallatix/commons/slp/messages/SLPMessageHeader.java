package com.gallatix.commons.slp.messages;

import com.gallatix.commons.Constants;
import com.gallatix.commons.slp.SLPConstants;
import com.gallatix.commons.slp.ServiceLocationException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * The SLPv2 message header (RFC 2608 section 8): version, function id, 3-byte length, flags
 * (overflow, fresh, request multicast), 3-byte next extension offset, XID and language tag.
 */
public class SLPMessageHeader
{
    private static final int OVERFLOW = 0x8000;
    private static final int FRESH = 0x4000;
    private static final int MULTICAST = 0x2000;

    private final int mtu;
    private int version;
    private int functionId;
    private int xid;
    private int size;
    private boolean overflow;
    private boolean fresh;
    private boolean multicast;
    private Locale locale;

    /**
     * An empty header, to be filled by {@link #read(DataInputStream)}.
     *
     * @param mtu the maximum transmission unit
     */
    public SLPMessageHeader(int mtu)
    {
        this.mtu = mtu;
    }

    /**
     * @param version the SLP version
     * @param functionId the message type
     * @param xid the transaction id
     * @param size the length of the whole message
     * @param overflow whether the message did not fit into a datagram
     * @param fresh whether a registration is new
     * @param locale the language of the message
     * @param multicast whether the request is multicast
     * @param mtu the maximum transmission unit
     */
    public SLPMessageHeader(int version, int functionId, int xid, int size, boolean overflow, boolean fresh,
        Locale locale, boolean multicast, int mtu)
    {
        this(mtu);
        this.version = version;
        this.functionId = functionId;
        this.xid = xid;
        this.size = size;
        this.overflow = overflow;
        this.fresh = fresh;
        this.locale = locale;
        this.multicast = multicast;
    }

    /**
     * @param out the stream to write the header to
     * @throws IOException on write errors
     */
    public void write(DataOutputStream out) throws IOException
    {
        byte[] tag = locale.getLanguage().getBytes(Constants.UTF8);
        out.writeByte(version);
        out.writeByte(functionId);
        out.writeByte(size >> 16);
        out.writeShort(size);
        out.writeShort((overflow ? OVERFLOW : 0) | (fresh ? FRESH : 0) | (multicast ? MULTICAST : 0));
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(xid);
        out.writeShort(tag.length);
        out.write(tag);
    }

    /**
     * @param in the stream to read the header from
     * @throws IOException on read errors
     * @throws ServiceLocationException if the version is not 2
     */
    public void read(DataInputStream in) throws IOException, ServiceLocationException
    {
        version = in.readUnsignedByte();
        if (version != SLPConstants.SLP_VERSION)
        {
            throw new ServiceLocationException("Invalid SLP version " + version, SLPConstants.PARSE_ERROR);
        }
        functionId = in.readUnsignedByte();
        size = (in.readUnsignedByte() << 16) | in.readUnsignedShort();
        int flags = in.readUnsignedShort();
        overflow = (flags & OVERFLOW) != 0;
        fresh = (flags & FRESH) != 0;
        multicast = (flags & MULTICAST) != 0;
        in.readUnsignedByte();
        in.readUnsignedShort();
        xid = in.readUnsignedShort();
        byte[] tag = new byte[in.readUnsignedShort()];
        in.readFully(tag);
        locale = new Locale(new String(tag, Constants.UTF8));
    }

    public int getVersion()
    {
        return version;
    }

    public int getFunctionId()
    {
        return functionId;
    }

    public int getXid()
    {
        return xid;
    }

    /**
     * @return the length of the whole message
     */
    public int getSize()
    {
        return size;
    }

    public int getMTU()
    {
        return mtu;
    }

    public boolean isOverflow()
    {
        return overflow;
    }

    public boolean isFresh()
    {
        return fresh;
    }

    public boolean isMulticast()
    {
        return multicast;
    }

    public Locale getLocale()
    {
        return locale;
    }
}
