package com.gallatix.commons.convertion;

import com.gallatix.commons.Constants;

import java.math.BigInteger;

/**
 * Converts bytes to different data types and converts data types to bytes
 * 
 *
 */
public final class BytesConverter
{
    /**
     * INSTANCE of Bytes Converter
     */
    private static final BytesConverter INSTANCE = new BytesConverter();

    /**
     * Returns singleton BytesConverter object
     * @return the singleton BytesConverter object
     */
    public static BytesConverter getInstance()
    {
        return INSTANCE;
    }

    /**
     * Converts byte array to an int. Requires a little endian byte array
     * @param theBytes little endian Byte array
     * @return integer from little endian byte array
     */
    public int littleEndianInt64ToInt(byte[] theBytes)
    {
        // intValue keeps only the low 32 bits, so the upper four bytes are dropped:
        // {1,0,0,0,0,0,0,0} gives 1.
        if (theBytes.length != 8)
        {
            throw new IllegalArgumentException("Array Must be 8 bytes");
        }

        return littleToBigEndian(theBytes).intValue();
    }

    /**
     * Converts byte array to an int. Requires a little endian byte array
     * @param theBytes little endian Byte array
     * @return integer from little endian byte array
     */
    public int littleEndianInt32ToInt(byte[] theBytes)
    {
        if (theBytes.length != 4)
        {
            throw new IllegalArgumentException("Array Must be 4 bytes");
        }

        // Signed result: {0xFF,0xFF,0xFF,0xFF} gives -1.
        return littleToBigEndian(theBytes).intValue();
    }

    /**
     * Converts byte array to an int. Requires a little endian byte array
     * @param theBytes little endian Byte array
     * @return integer from little endian byte array
     */
    public int littleEndianInt16ToInt(byte[] theBytes)
    {
        if (theBytes.length != 2)
        {
            throw new IllegalArgumentException("Array Must be 2 bytes");
        }

        // BigInteger is signed, so {0xFF,0xFF} gives -1, not 65535.
        return littleToBigEndian(theBytes).intValue();
    }

    /**
     * Converts 4 bytes into an int using the syncsafe algorithm
     * @param buffer the syncsafe buffer
     * @return the number presented in bytes as an int
     */
    public int syncSafeToInt(byte[] buffer)
    {
        if (buffer.length != 4)
        {
            throw new IllegalArgumentException("Array Must be 4 bytes");
        }
        // Each byte contributes 7 bits, giving at most 28 bits: {0,0,1,0} gives 128.
        return ((buffer[0] & 0xFF) << 21) + ((buffer[1] & 0xFF) << 14) + ((buffer[2] & 0xFF) << 7) + (buffer[3] & 0xFF);
    }

    /**
     * Converts an int to a syncsafe byte array
     * @param val the number to make a syncsafe array
     * @return a syncsafe byte array
     */
    public byte[] intToSyncsafe(final int val)
    {
        byte buffer[] = new byte[4];

        // The masks pick consecutive 7-bit groups, and bits above 27 are ignored: 128 gives
        // {0,0,1,0}, and values of 2^28 or more lose their high bits.
        buffer[0] = (byte) ((val & 0xFE00000) >> 21);
        buffer[1] = (byte) ((val & 0x1FC000) >> 14);
        buffer[2] = (byte) ((val & 0x3F80) >> 7);
        buffer[3] = (byte) (val & 0x7F);

        return buffer;
    }

    /**
     * Converts long to byte array
     * @param val long to be converted to byte array
     * @return byte conversion of parameter long
     */
    public byte[] longToBytes(final long val)
    {
        // Big-endian: the most significant byte goes first, the inverse of bytesToLong.
        byte[] buf = new byte[8];
        buf[0] = (byte) ((val >> 56) & 0xFF);
        buf[1] = (byte) ((val >> 48) & 0xFF);
        buf[2] = (byte) ((val >> 40) & 0xFF);
        buf[3] = (byte) ((val >> 32) & 0xFF);
        buf[4] = (byte) ((val >> 24) & 0xFF);
        buf[5] = (byte) ((val >> 16) & 0xFF);
        buf[6] = (byte) ((val >> 8) & 0xFF);
        buf[7] = (byte) ((val >> 0) & 0xFF);
        return buf;
    }

    /**
     * Converts a byte array to a long.
     * @param buf byte array to be converted
     * @return long conversion of parameter array
     */
    public long bytesToLong(final byte[] buf)
    {
        return bytesToLong(buf, 0);
    }

    /**
     * Converts a byte array to a long based on an offset.
     * @param buf byte array to be converted
     * @param offset offset at which to start reading
     * @return long conversion of parameter array
     */
    public long bytesToLong(final byte[] buf, final int offset)
    {
        long ret = 0;
        int lim = offset + 8;
        // Reads at most 8 bytes and stops at the end of the array. A short input gives a smaller
        // value ({1,2} gives 258), and an empty one gives 0.
        for (int i = offset; (i < buf.length) && (i < lim); i++)
        {
            ret <<= 8;
            ret |= buf[i] & 0xFF;
        }
        return ret;
    }

    /**
     * Converts a byte array to a char array.
     * @param bbuf Array to be converted to a char array
     * @param boff the array offset
     * @param blen the length of the array
     * @return char array from input byte array
     */
    public char[] bytesToChars(byte[] bbuf, final int boff, final int blen)
    {
        byte[] bytes = new byte[blen];
        // An offset or length out of range throws IndexOutOfBoundsException here.
        System.arraycopy(bbuf, boff, bytes, 0, blen);
        // Decodes as UTF-8, so the char count can differ from blen. Malformed bytes become
        // replacement characters.
        String str = new String(bytes, Constants.UTF8);
        return str.toCharArray();
    }

    /**
     * Converts from a char array to a byte array.
     * @param cbuf char array to be converted
     * @param coff the array offset
     * @param clen the array length
     * @return byte[] representation of character array
     */
    public byte[] charsToBytes(char[] cbuf, final int coff, final int clen)
    {
        String str = new String(cbuf, coff, clen);
        // The byte count can exceed clen, since a char outside ASCII needs 2 or 3 bytes.
        return str.getBytes(Constants.UTF8);
    }

    /**
     * Converts an int to a byte array
     * @param val the int to be converted to byte array
     * @return converted byte array
     */
    public byte[] intToBytes(final int val)
    {
        // Big-endian, matching bytesToInt.
        byte[] buf = new byte[4];
        buf[0] = (byte) ((val >> 24) & 0xFF);
        buf[1] = (byte) ((val >> 16) & 0xFF);
        buf[2] = (byte) ((val >> 8) & 0xFF);
        buf[3] = (byte) ((val >> 0) & 0xFF);
        return buf;
    }

    /**
     * Takes in boolean and returns one if true or zero if false
     * @param bool the boolean to be converted
     * @return byte representation of parameter boolean
     */
    public byte booleanToByte(final boolean bool)
    {
        return bool ? (byte) 1 : (byte) 0;
    }

    /**
     * Takes in a byte and returns a boolean
     * @param buf byte to be converted to boolean
     * @return boolean conversion of parameter byte
     */
    public boolean byteToBoolean(final byte buf)
    {
        // Only exactly 1 is true; 2 or -1 read as false.
        return buf == 1;
    }

    /**
     * Takes in a byte array and returns an int
     * @param buf byte array to be converted to int
     * @return int conversion of parameter byte array
     */
    public int bytesToInt(final byte[] buf)
    {
        return bytesToInt(buf, 0);
    }

    /**
     * Takes in a byte array and returns an int based off of an offset.
     * @param buf byte array to be converted to int
     * @param offset at which to begin reading from the buffer
     * @return int conversion of parameter byte array
     */
    public int bytesToInt(final byte[] buf, final int offset)
    {
        int pos = offset;
        // Needs 4 bytes from offset, or ArrayIndexOutOfBoundsException is thrown. {0,0,1,0} gives
        // 256.
        int b1 = buf[pos++] & 0xFF;
        int b2 = buf[pos++] & 0xFF;
        int b3 = buf[pos++] & 0xFF;
        int b4 = buf[pos++] & 0xFF;
        // A first byte of 0x80 or more sets the sign bit, so the result is negative.
        return (b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0);
    }

    /**
     * Converts a little endian byte array to a big endian BigInteger
     * @param theBytes little endian Byte array
     * @return BigInteger representation of a little endian byte array
     */
    private BigInteger littleToBigEndian(byte[] theBytes)
    {
        // Reverses into a new array, so the caller's bytes are left untouched.
        byte data[] = new byte[theBytes.length];

        // Swap the bytes
        for (int i = 0, j = theBytes.length-1; i < theBytes.length; ++i, --j)
        {
            data[i] = theBytes[j];
        }

        // The constructor reads big-endian two's complement, which is why the result is signed.
        return new BigInteger(data);
    }

    /**
     * Avoid instantiation
     */
    private BytesConverter()
    {
    }
}
