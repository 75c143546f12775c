/*
 * Checks that a forking output stream copies every byte written to each of its target streams,
 * using in-memory byte array outputs as targets. Tests cover two and three targets and
 * whole-array, single-byte and offset writes, and compare the targets with each other and with the
 * expected text.
 */
package com.gallatix.commons.io;

import com.gallatix.commons.Constants;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

public class ForkingOutputStreamTest {

	private ForkingOutputStream fos;
	
	@After
	public void after() throws Exception {
		// The null check keeps after() from failing when a test did not get as far as creating
		// fos.
		if (this.fos != null) {
			this.fos.close();
		}
		this.fos = null;
	}
	
	@Test
	public void check2ForkingStreams() throws Exception {
		ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		byte[] data = "Hallo World".getBytes(Constants.UTF8); // length 11
		
		// Both targets must end up with the same 11 bytes, so equal lengths plus Arrays.equals
		// show that neither branch was skipped or written twice.
		fos = new ForkingOutputStream(new OutputStream[]{baos1, baos2});
		fos.write(data);
		fos.flush();
		byte[] d1 = baos1.toByteArray();
		byte[] d2 = baos2.toByteArray();
		Assert.assertEquals(11, d1.length);
		Assert.assertEquals(11, d2.length);
		Assert.assertTrue(Arrays.equals(d1, d2));
		Assert.assertEquals("Hallo World", new String(d1, Constants.UTF8));
	}
	
	
	@Test
	public void check3ForkingStreams() throws Exception {
		ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
		byte[] data = "Hallo World".getBytes(Constants.UTF8); // length 11
		
		// A third target checks that copying is not limited to a pair; each target is compared
		// with the first.
		fos = new ForkingOutputStream(new OutputStream[]{baos1, baos2, baos3});
		fos.write(data);
		fos.flush();
		byte[] d1 = baos1.toByteArray();
		byte[] d2 = baos2.toByteArray();
		byte[] d3 = baos3.toByteArray();
		Assert.assertEquals(11, d1.length);
		Assert.assertEquals(11, d2.length);
		Assert.assertEquals(11, d3.length);
		Assert.assertTrue(Arrays.equals(d1, d2));
		Assert.assertTrue(Arrays.equals(d1, d3));
		Assert.assertEquals("Hallo World", new String(d1, Constants.UTF8));
	}
	
	
	@Test
	public void checkWriteByte() throws Exception {
		ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		byte[] data = "Hallo World".getBytes(Constants.UTF8); // length 11
		
		fos = new ForkingOutputStream(new OutputStream[]{baos1, baos2});
		// Writing byte by byte must give the same result as the array write: 11 bytes per target.
		for (byte b : data) {
			fos.write(b);
		}
		fos.flush();
		byte[] d1 = baos1.toByteArray();
		byte[] d2 = baos2.toByteArray();
		Assert.assertEquals(11, d1.length);
		Assert.assertEquals(11, d2.length);
		Assert.assertTrue(Arrays.equals(d1, d2));
		Assert.assertEquals("Hallo World", new String(d1, Constants.UTF8));
	}
	

	@Test
	public void checkWritePart() throws Exception {
		ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		byte[] data = "Hallo World".getBytes(Constants.UTF8); // length 11
		
		fos = new ForkingOutputStream(new OutputStream[]{baos1, baos2});
		// Offset 6 with length 5 selects "World" from "Hallo World", so each target must get only
		// those 5 bytes.
		fos.write(data, 6, 5);
		fos.flush();
		byte[] d1 = baos1.toByteArray();
		byte[] d2 = baos2.toByteArray();
		Assert.assertEquals(5, d1.length);
		Assert.assertEquals(5, d2.length);
		Assert.assertTrue(Arrays.equals(d1, d2));
		Assert.assertEquals("World", new String(d1, Constants.UTF8));
	}
	
}
