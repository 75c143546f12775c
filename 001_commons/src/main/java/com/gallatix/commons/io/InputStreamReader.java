package com.gallatix.commons.io;

import com.gallatix.commons.Constants;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Read content of a inputstream based on the end of line characters.
 */
public class InputStreamReader extends Reader {
	/**
	 * UTF-8 byte order mark. It is stripped only from the first line and only when the charset is
	 * UTF-8.
	 */
	private static final byte[] BOM = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

	private final InputStream inputStream;

	private final CountingInputStream cis;

	private boolean firstLine;

	private final boolean utf8;

	/**
	 * Creates a new {@link InputStreamReader} that reads the input stream
	 * constraining the lines by the specified end of line sequence.
	 * <p>
	 * The end of line sequence can be any sequence of byte values that have the
	 * same meaning that <code>CRLF</code>,<code>LF</code>,<code>CR</code> or
	 * <code>ESC0</code>. For example some host systems use <code>ESC0</code> as
	 * end of line. Such a eol sequence is a byte array with the following
	 * values: <code>[27,48]</code>.
	 *
	 * @param endOfLine array representing the end of line sequence: <code>CRLF, LF, CR</code> or <code>ESC0</code> (or their byte array format)
	 * @param inputStream the input stream with the content to read
	 * @param charset the charset
	 */
	public InputStreamReader(final byte[] endOfLine, final Charset charset, final InputStream inputStream) {
		super(endOfLine);
		// The counter sits above the buffer, so getPosition() counts the bytes read and skipped.
		cis = new CountingInputStream(new BufferedInputStream(inputStream));
		this.inputStream = cis;
		firstLine = true;
		utf8 = charset.equals(Constants.UTF8);
	}

	/**
	 * Reads the next line in the stream (i.e. until the end of line sequence is
	 * found)
	 * @return the next line (which doesn't has the end of line sequence),
	 *         <code>null</code> if there isn't more lines.
	 */
	public byte[] readLine() throws IOException {
		// The array doubles as needed through ensureByteArraySize before each byte is stored.
		byte[] bytesRead = new byte[128]; // set initial size of 128 bytes
		int counter = 0;
		boolean isNewLine = false;
		boolean isEofReached = false;

		while (!isNewLine && !isEofReached) {
			bytesRead = ensureByteArraySize(bytesRead, counter);
			final int value = inputStream.read();

			if (value != -1) {
				bytesRead[counter] = (byte) value;

				// The end of line bytes are kept in the array. buildLine removes them afterwards.
				if (isEndOfLineReached(bytesRead, counter)) {
					isNewLine = true;
				}

				counter += 1;
			} else {
				isEofReached = true;
			}
		}

		final byte[] theLine = buildLine(bytesRead, counter, isEofReached, isNewLine);
		// Cleared after the first call, so a BOM is only looked for at the very start of the
		// stream.
		firstLine = false;

		return theLine;
	}

	/**
	 * Skip a number of bytes from the stream.
	 *
	 * @param numOfBytesToSkip the number of bytes to skip
	 * @return the number of bytes effectively skipped.
	 * @throws IOException rethrown following inputStream.skip()
	 */
	public long skipBytes(final long numOfBytesToSkip) throws IOException {
		// The stream may skip fewer bytes than requested, so callers must use the returned count.
		return inputStream.skip(numOfBytesToSkip);
	}

	/**
	 * Closes the stream.
	 *
	 * @throws IOException rethrown following inputStream.close()
	 */
	public void close() throws IOException {
		inputStream.close();
	}

	/**
	 * Gets the position in the stream.
	 *
	 * @return the position in the stream
	 */
	public long getPosition() {
		return cis.getCount();
	}

	protected byte[] buildLine(final byte[] bytesRead, final int counter, final boolean isEofReached, final boolean isNewLine) {
		final byte[] line;

		// Null at end of stream with nothing read signals that there are no more lines.
		if ((isEofReached) && (counter == 0)) {
			line = null;
		} else {
			int offset = 0;
			// Example with CRLF and the bytes "ab\r\n": counter is 4 and length is 2.
			int length = (isNewLine) ? counter - eolLength : counter;

			if (firstLine) {
				offset = handleBOM(bytesRead);
				length -= offset;
			}

			// A line that held only the end of line sequence is empty; a stream that held only a BOM
			// yields null.
			if ((length == 0) && (!isNewLine)) {
				line = null;
			} else {
				line = new byte[length];
				System.arraycopy(bytesRead, offset, line, 0, length);
			}
		}

		return line;
	}

	private int handleBOM(final byte[] line) {
		int bomLength = 0;

		// Only the first three stored bytes are compared with the mark. The result is either 3 or
		// 0.
		if ((line.length >= 3) && (utf8)) {
			final byte[] bom = Arrays.copyOf(line, 3);

			if (Arrays.equals(bom, BOM)) {
				bomLength = 3;
			}
		}

		return bomLength;
	}
}
