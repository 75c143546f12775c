package com.gallatix.commons.io;

import java.util.Arrays;

/**
 * The Class Reader.
 */
public class Reader {
	protected final byte[] eol;
	protected final int eolLength;

	/**
	 * Instantiates a new {@link Reader} that reads the input based on the end of line sequence.
	 * <p>
	 * The end of line sequence can be any sequence of byte values that have the
	 * same meaning that <code>CRLF</code>,<code>LF</code>,<code>CR</code> or
	 * <code>ESC0</code>. For example some host systems use <code>ESC0</code> as
	 * end of line. Such a eol sequence is a byte array with the following
	 * values: <code>[27,48]</code>.
	 *
	 * @param endOfLine array representing the end of line sequence: <code>CRLF, LF, CR</code> or <code>ESC0</code> (or their byte array format)
	 */
	protected Reader(final byte[] endOfLine) {
		// The copy keeps later changes to the caller's array from altering the end of line
		// sequence.
		eol = Arrays.copyOf(endOfLine, endOfLine.length);
		eolLength = eol.length;
	}

	protected byte[] ensureByteArraySize(final byte[] bytesRead, final int counter) {
		if (bytesRead.length == counter) {
			// The capacity doubles, for example from 128 to 256, and the bytes stored so far are
			// carried over.
			final byte[] newBytes = new byte[counter * 2];
			System.arraycopy(bytesRead, 0, newBytes, 0, bytesRead.length);

			return newBytes;
		} else {
			return bytesRead;
		}
	}

	protected boolean isEndOfLineReached(final byte[] data, final int counter) {
		return checkEndOfLine(eol, data, counter);
	}

	private boolean checkEndOfLine(final byte[] eolBytes, final byte[] data, final int counter) {
		final boolean result;

		// counter is the index of the last stored byte, so counter + 1 bytes are present. Fewer
		// bytes than the sequence length cannot end a line.
		if (eolLength > (counter + 1)) {
			result = false;
		} else {
			final byte[] bytesToCheck = new byte[eolLength];
			// Compares the last eolLength bytes ending at counter. For example, length 2 and
			// counter 5 compare bytes 4 and 5.
			System.arraycopy(data, (counter - eolLength) + 1, bytesToCheck, 0, eolLength);
			result = Arrays.equals(eolBytes, bytesToCheck);
		}

		return result;
	}
}
