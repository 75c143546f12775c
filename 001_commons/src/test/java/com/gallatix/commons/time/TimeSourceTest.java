package com.gallatix.commons.time;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for the various time sources.
 * 
 */
public class TimeSourceTest {

	/**
	 * The skewed source must read exactly the system time plus the 2000 skew set above.
	 */
	@Test
	public void checkSkewing() throws Exception {
		TimeSource system = new SystemTimeSource();
		FakeableTimeSource skewed = new FakeableTimeSource();
		skewed.setSkew(2000L);
		
		final long now = system.getCurrentTime();
		final long snow = skewed.getCurrentTime();
		
		Assert.assertNotEquals(now, snow);
		Assert.assertEquals(now + 2000L, snow);
	}
}
