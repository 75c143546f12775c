package com.gallatix.commons.slp;

import com.gallatix.commons.Constants;
import com.gallatix.commons.slp.configuration.SLPConfig;
import com.gallatix.commons.string.ByteArrayFormatter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;

/**
 * An SLP authentication block (RFC 2608 section 9.2) with a DSA signature over the SPI, the data
 * and the timestamp (the time in seconds when the signature expires).
 */
public class AuthenticationBlock
{
    private static final String ALGORITHM = "SHA1withDSA";

    private final SLPConfig config;
    private final int bsd;
    private final String spi;
    private final int timestamp;
    private byte[] signature;

    /**
     * Signs the data with the private key of the SPI.
     *
     * @param config the SLP configuration holding the keys
     * @param bsd the block structure descriptor, only 2 (DSA) is supported
     * @param spi the security parameter index
     * @param timestamp when the signature expires, in seconds since the epoch
     * @param data the data to sign, may be null
     * @throws ServiceLocationException if the arguments are invalid or signing fails
     */
    public AuthenticationBlock(SLPConfig config, int bsd, String spi, int timestamp, byte[] data)
        throws ServiceLocationException
    {
        this(config, bsd, spi, timestamp);
        if (bsd != SLPConstants.BSD_DSA)
        {
            throw new ServiceLocationException("Only BSD 0x0002 (DSA) is supported.", SLPConstants.NOT_IMPLEMENTED);
        }
        if (timestamp <= ServiceLocationManager.getTimestamp())
        {
            throw new ServiceLocationException("Invalid timestamp, it must be in the future.",
                SLPConstants.NOT_IMPLEMENTED);
        }
        PrivateKey key = config.getPrivateKey(spi);
        try
        {
            if (key == null)
            {
                throw new GeneralSecurityException("No private key for SPI " + spi);
            }
            Signature sig = Signature.getInstance(ALGORITHM);
            sig.initSign(key);
            sig.update(signedBytes(data));
            signature = sig.sign();
        }
        catch (GeneralSecurityException e)
        {
            throw new ServiceLocationException("Could not sign data", SLPConstants.AUTHENTICATION_FAILED, e);
        }
    }

    private AuthenticationBlock(SLPConfig config, int bsd, String spi, int timestamp)
    {
        this.config = config;
        this.bsd = bsd;
        this.spi = spi;
        this.timestamp = timestamp;
    }

    /**
     * Reads a block written by {@link #writeBlock(DataOutputStream)}.
     *
     * @param config the SLP configuration holding the keys to verify with
     * @param in the stream
     * @return the block
     * @throws IOException on read errors
     */
    public static AuthenticationBlock readBlock(SLPConfig config, DataInputStream in) throws IOException
    {
        int bsd = in.readUnsignedShort();
        int length = in.readUnsignedShort();
        int timestamp = in.readInt();
        byte[] spiBytes = new byte[in.readUnsignedShort()];
        in.readFully(spiBytes);
        AuthenticationBlock block = new AuthenticationBlock(config, bsd, new String(spiBytes, Constants.UTF8),
            timestamp);
        int signatureLength = length - 10 - spiBytes.length;
        if (signatureLength < 0)
        {
            throw new IOException("Invalid authentication block length: " + length);
        }
        block.signature = new byte[signatureLength];
        in.readFully(block.signature);
        return block;
    }

    /**
     * @param out the stream to write the block to
     * @throws IOException on write errors
     */
    public void writeBlock(DataOutputStream out) throws IOException
    {
        byte[] spiBytes = spi.getBytes(Constants.UTF8);
        out.writeShort(bsd);
        out.writeShort(calcSize());
        out.writeInt(timestamp);
        out.writeShort(spiBytes.length);
        out.write(spiBytes);
        out.write(signature);
    }

    /**
     * @return the size of the block in bytes
     */
    public int calcSize()
    {
        return 10 + spi.getBytes(Constants.UTF8).length + signature.length;
    }

    /**
     * @param data the data that was signed, may be null
     * @return whether the signature matches the data
     * @throws ServiceLocationException if no public key of the SPI is known or it cannot be used
     */
    public boolean verify(byte[] data) throws ServiceLocationException
    {
        PublicKey key = config.getPublicKey(spi);
        try
        {
            if (key == null)
            {
                throw new GeneralSecurityException("No public key for SPI " + spi);
            }
            Signature sig = Signature.getInstance(ALGORITHM);
            sig.initVerify(key);
            sig.update(signedBytes(data));
            return sig.verify(signature);
        }
        catch (GeneralSecurityException e)
        {
            throw new ServiceLocationException("Could not verify data with SPI: " + spi,
                SLPConstants.AUTHENTICATION_FAILED, e);
        }
    }

    /**
     * SPI length and SPI, the data, then the timestamp.
     */
    private byte[] signedBytes(byte[] data)
    {
        byte[] spiBytes = spi.getBytes(Constants.UTF8);
        int dataLength = data == null ? 0 : data.length;
        ByteBuffer buf = ByteBuffer.allocate(2 + spiBytes.length + dataLength + 4);
        buf.putShort((short) spiBytes.length).put(spiBytes);
        if (data != null)
        {
            buf.put(data);
        }
        return buf.putInt(timestamp).array();
    }

    public String getSPI()
    {
        return spi;
    }

    public int getTimestamp()
    {
        return timestamp;
    }

    public byte[] getSignature()
    {
        return signature;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof AuthenticationBlock))
        {
            return false;
        }
        AuthenticationBlock other = (AuthenticationBlock) obj;
        return bsd == other.bsd && timestamp == other.timestamp && spi.equals(other.spi)
            && Arrays.equals(signature, other.signature);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(new Object[] { bsd, spi, timestamp, Arrays.hashCode(signature) });
    }

    @Override
    public String toString()
    {
        return "AuthenticationBlock[bsd=" + bsd + ", spi=" + spi + ", timestamp=" + timestamp + ", signature="
            + ByteArrayFormatter.displayByteArray(signature) + "]";
    }
}
