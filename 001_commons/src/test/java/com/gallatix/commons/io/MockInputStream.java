/*
 * Wraps a byte array as a stream whose reported mark support is set by the test and can be
 * switched between calls.
 */
package com.gallatix.commons.io;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * In-memory input stream whose mark support can be switched off.
 */
public class MockInputStream extends FilterInputStream {
	private boolean markSupported;

	public MockInputStream(final boolean markSupported, final byte[] data) {
		super(new ByteArrayInputStream(data));
		this.markSupported = markSupported;
	}

	public void setMarkSupported(final boolean markSupported) {
		this.markSupported = markSupported;
	}

	@Override
	public boolean markSupported() {
		return markSupported;
	}

	@Override
	public synchronized void reset() throws IOException {
		// Checked on each call, so turning the flag off after mark makes the next reset fail
		// before the buffer is reached.
		if (!markSupported) {
			throw new IOException("mark is not supported");
		}
		super.reset();
	}
}
