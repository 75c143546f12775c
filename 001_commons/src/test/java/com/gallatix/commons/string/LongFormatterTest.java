/*
 * Checks that LongFormatter scales a count by powers of 1024 into k, M, G or T steps and appends a
 * unit, "Bytes" by default or the given string. Values below 1024 print as plain integers and
 * scaled ones with one decimal, so 256 gives "256Bytes" and 256*1024 gives "256.0kBytes".
 */
package com.gallatix.commons.string;

import org.junit.Assert;
import org.junit.Test;

public class LongFormatterTest {

	@Test
	public void smallNumber() throws Exception {
		final long number = 256;
		Assert.assertEquals("256Bytes", LongFormatter.getInstance().format(number));
	}

	@Test
	public void kilos() throws Exception {
		final long number = 1024* 256;
		Assert.assertEquals("256.0kBytes", LongFormatter.getInstance().format(number));
	}

	@Test
	public void megas() throws Exception {
		final long number = 1024*1024 * 256;
		Assert.assertEquals("256.0MBytes", LongFormatter.getInstance().format(number));
	}

	@Test
	public void gigas() throws Exception {
		// 1024*1024*1024 is 1073741824, which still fits in an int. Multiplying by 256L widens the
		// product to long before it passes the int range.
		final long number = 1024*1024*1024 * 256L;
		Assert.assertEquals("256.0GBytes", LongFormatter.getInstance().format(number));
	}

	@Test
	public void teras() throws Exception {
		// The leading 1024L makes the whole product long. 1024*1024*1024*1024 in int arithmetic
		// would overflow before reaching 256L.
		final long number = 1024L*1024*1024*1024 * 256L;
		Assert.assertEquals("256.0TBytes", LongFormatter.getInstance().format(number));
	}

	@Test
	public void smallNumberDongs() throws Exception {
		final long number = 256;
		Assert.assertEquals("256Dongs", LongFormatter.getInstance().format(number, "Dongs"));
	}

	@Test
	public void kiloDongs() throws Exception {
		final long number = 1024* 256;
		Assert.assertEquals("256.0kDongs", LongFormatter.getInstance().format(number, "Dongs"));
	}

	@Test
	public void megaDongs() throws Exception {
		final long number = 1024*1024 * 256;
		Assert.assertEquals("256.0MDongs", LongFormatter.getInstance().format(number, "Dongs"));
	}

	@Test
	public void gigaDongs() throws Exception {
		final long number = 1024*1024*1024 * 256L;
		Assert.assertEquals("256.0GDongs", LongFormatter.getInstance().format(number, "Dongs"));
	}

	@Test
	public void teraDongs() throws Exception {
		final long number = 1024L*1024*1024*1024 * 256L;
		Assert.assertEquals("256.0TDongs", LongFormatter.getInstance().format(number, "Dongs"));
	}

}
