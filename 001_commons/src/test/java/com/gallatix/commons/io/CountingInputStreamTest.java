/*
 * Checks that a counting wrapper tracks the bytes taken by read and skip, rolls back on reset and
 * ignores -1 at end of stream; each test gets a fresh 11-byte stream from before().
 */
package com.gallatix.commons.io;

import com.gallatix.commons.Constants;

import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CountingInputStreamTest {

	private CountingInputStream cis;
	private MockInputStream min;
	
	@Before
	public void before() throws Exception {
		// Eleven bytes give a known end point: consuming all of them must bring the count to
		// exactly 11.
		String text = "Hallo World"; // length 11
		byte[] data = text.getBytes(Constants.UTF8);
		min = new MockInputStream(true, data);
		this.cis = new CountingInputStream(min);
	}
	
	@After
	public void after() throws Exception {
		cis.close();
		cis = null;
	}
	

	@Test
	public void checkHappyPath() throws Exception {
		Assert.assertEquals(11l, cis.available());
		byte[] rData = new byte[5];
		Assert.assertEquals(5, cis.read(rData));
		Assert.assertEquals(5l, cis.getCount());
		Assert.assertEquals("Hallo", new String(rData, Constants.UTF8));
	}
	

	@Test
	public void checkNullInStream() throws Exception {
		try {
			new CountingInputStream(null);
			Assert.fail("Accepted null input stream");
		} catch (NullPointerException e) {
			Assert.assertNotNull(e);
		}
	}
	
	
	@Test
	public void checkMarkReset() throws Exception {
		byte[] rData = new byte[5];
		cis.mark(11);
		Assert.assertEquals(5, cis.read(rData));
		Assert.assertEquals(5l, cis.getCount());
		// Mark was set at count 0, so reset restores 0 and rereading all 11 bytes ends at 11, not
		// 16.
		cis.reset();
		Assert.assertEquals(0l, cis.getCount());
		rData = new byte[11];
		cis.read(rData);
		Assert.assertEquals(11l, cis.getCount());
		Assert.assertEquals("Hallo World", new String(rData, Constants.UTF8));
	}
	

	@Test
	public void checkMarkResetFail() throws Exception {
		// With mark support off, skip and offset read still count (6 + 5 = 11) but reset must
		// fail; the space fill makes the six skipped slots show as blanks before "World".
		min.setMarkSupported(false);
		byte[] rData = new byte[11];
		Arrays.fill(rData, (byte)0x20/*space*/);
		cis.mark(11);
		Assert.assertEquals(6l, cis.skip(6));
		Assert.assertEquals(6l, cis.getCount());
		Assert.assertEquals(5, cis.read(rData, 6, 5));
		Assert.assertEquals(11l, cis.getCount());
		Assert.assertEquals("      World", new String(rData, Constants.UTF8));
		try {
			cis.reset();
			Assert.fail("reset succeeded on stream with no mark support");
		} catch (IOException e) {
			Assert.assertEquals("mark is not supported", e.getMessage());
		}
	}
	

	@Test
	public void checkSkipRead() throws Exception {
		cis.mark(11);
		Assert.assertEquals(5l, cis.skip(5));
		Assert.assertEquals(5l, cis.getCount());
		// Index 5 of "Hallo World" is the space (32), so this read moves the count from 5 to 6.
		Assert.assertEquals(32/*space*/, cis.read());
		Assert.assertEquals(6l, cis.getCount());
		cis.reset();
		// Reset goes back to the mark at 0; the -1 after skipping all 11 bytes must not be
		// counted.
		Assert.assertEquals(11l, cis.skip(11));
		Assert.assertEquals(-1, cis.read());
		Assert.assertEquals(11l, cis.getCount());
	}
	
	
	@Test
	public void checkReadFail() throws Exception {
		// Each end-of-stream read form returns -1 and keeps the count at 11.
		Assert.assertEquals(11l, cis.skip(11));
		Assert.assertEquals(-1, cis.read());
		Assert.assertEquals(11l, cis.getCount());
		byte[] rData = new byte[6];
		Assert.assertEquals(-1, cis.read(rData));
		Assert.assertEquals(11l, cis.getCount());
		Assert.assertEquals(-1, cis.read(rData, 1, 4));
		Assert.assertEquals(11l, cis.getCount());
	}

}
