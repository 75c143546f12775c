package com.gallatix.commons.string;

import com.gallatix.commons.Constants;

/**
 * Formats byte arrays as lowercase hex, as binary or as a hex dump with a text block.
 */
public final class ByteArrayFormatter
{
    /** Bytes shown on each line of a hex dump */
    private static final int BYTES_PER_LINE = 16;

    /** Width of the hex column of a hex dump, the text block starts after it */
    private static final int HEX_COLUMN = 52;

    private ByteArrayFormatter()
    {
        super();
    }

    /**
     * Formats the bytes as hex with no separator.
     *
     * @param data the bytes, may be null
     * @return the hex string, empty for null
     */
    public static String displayByteArray(byte[] data)
    {
        return format(data, data == null ? 0 : data.length, null);
    }

    /**
     * Formats the bytes as hex, with the separator between two bytes.
     *
     * @param data the bytes, may be null
     * @param separator put between two bytes
     * @return the hex string, empty for null
     */
    public static String displayByteArray(byte[] data, char separator)
    {
        return format(data, data == null ? 0 : data.length, Character.valueOf(separator));
    }

    /**
     * Formats at most the first bytes as hex, followed by "..." when some are left out.
     *
     * @param data the bytes, may be null
     * @param max the number of bytes to show
     * @return the hex string, empty for null
     */
    public static String displayByteArray(byte[] data, int max)
    {
        if (data == null)
        {
            return "";
        }
        return data.length > max ? format(data, max, null) + "..." : format(data, data.length, null);
    }

    /**
     * Formats the bytes as a hex dump of 16 bytes a line, each line followed by the printable
     * characters ('.' for the others).
     *
     * @param data the bytes, may be null
     * @return the dump, empty for null
     */
    public static String displayByteArrayWithCharBlock(byte[] data)
    {
        StringBuilder sb = new StringBuilder();
        if (data == null)
        {
            return "";
        }
        for (int start = 0; start < data.length; start += BYTES_PER_LINE)
        {
            int end = Math.min(start + BYTES_PER_LINE, data.length);
            int lineStart = sb.length();
            for (int i = start; i < end; i++)
            {
                appendHex(sb, data[i]);
                sb.append(' ');
            }
            while (sb.length() - lineStart < HEX_COLUMN)
            {
                sb.append(' ');
            }
            for (int i = start; i < end; i++)
            {
                sb.append(data[i] >= 0x20 && data[i] < 0x7f ? (char) data[i] : '.');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Formats one byte as its 8 bits, with a "0b" prefix.
     *
     * @param b the byte
     * @return e.g. "0b00000101"
     */
    public static String displayByteBinary(byte b)
    {
        String bits = Integer.toBinaryString((b & 0xff) | 0x100);
        return "0b" + bits.substring(1);
    }

    /**
     * Formats each byte as binary, separated by a space.
     *
     * @param data the bytes, may be null
     * @return the binary string, empty for null
     */
    public static String displayByteArrayBinary(byte[] data)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; data != null && i < data.length; i++)
        {
            if (i > 0)
            {
                sb.append(' ');
            }
            sb.append(displayByteBinary(data[i]));
        }
        return sb.toString();
    }

    private static String format(byte[] data, int count, Character separator)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
        {
            if (i > 0 && separator != null)
            {
                sb.append(separator.charValue());
            }
            appendHex(sb, data[i]);
        }
        return sb.toString();
    }

    private static void appendHex(StringBuilder sb, byte b)
    {
        sb.append(Constants.HEX_CHARS[(b >> 4) & 0x0f]).append(Constants.HEX_CHARS[b & 0x0f]);
    }
}
