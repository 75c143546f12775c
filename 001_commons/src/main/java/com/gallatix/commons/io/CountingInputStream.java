package com.gallatix.commons.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read and skipped from the underlying stream. A reset goes back to the count
 * saved by mark.
 */
public class CountingInputStream extends FilterInputStream {
	private long count;

	private long markedCount;

	/**
	 * @param in the stream to count, not null
	 * @throws NullPointerException if in is null
	 */
	public CountingInputStream(final InputStream in) {
		super(in);
		if (in == null) {
			throw new NullPointerException("input stream cannot be null");
		}
	}

	/**
	 * @return the number of bytes read or skipped so far
	 */
	public long getCount() {
		return count;
	}

	@Override
	public int read() throws IOException {
		final int value = super.read();
		if (value != -1) {
			count++;
		}
		return value;
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		final int read = super.read(b, off, len);
		if (read > 0) {
			count += read;
		}
		return read;
	}

	@Override
	public long skip(final long n) throws IOException {
		final long skipped = super.skip(n);
		count += skipped;
		return skipped;
	}

	@Override
	public synchronized void mark(final int readlimit) {
		super.mark(readlimit);
		markedCount = count;
	}

	@Override
	public synchronized void reset() throws IOException {
		super.reset();
		count = markedCount;
	}
}
