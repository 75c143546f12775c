package com.gallatix.commons.time;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for the various time sources.
 * 
 */
public class TimeSourceTest {

	/**
	 * The skewed source must read the system time, as read just before and after it, plus the 2000 skew set above.
	 */
	@Test
	public void checkSkewing() throws Exception {
		TimeSource system = new SystemTimeSource();
		FakeableTimeSource skewed = new FakeableTimeSource();
		skewed.setSkew(2000L);
		
		final long now = system.getCurrentTime();
		final long skewedNow = skewed.getCurrentTime();
		final long later = system.getCurrentTime();
		
		Assert.assertNotEquals(now, skewedNow);
		Assert.assertTrue(skewedNow >= now + 2000L && skewedNow <= later + 2000L);
	}
}
