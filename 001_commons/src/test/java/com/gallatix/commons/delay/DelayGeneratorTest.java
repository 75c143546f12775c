package com.gallatix.commons.delay;

import org.junit.Assert;
import org.junit.Test;

/**
 * Each getDelay call doubles the previous value from 1000, and the cap of 32000 is reached on the
 * sixth call.
 */
public class DelayGeneratorTest {
	@Test
	public void testCompleteSequence() throws Exception {
		DelayGenerator gen = new DelayGenerator();

		// Go through complete sequence of values
		Assert.assertEquals(1000L, gen.getDelay());
		Assert.assertEquals(2000L, gen.getDelay());
		Assert.assertEquals(4000L, gen.getDelay());
		Assert.assertEquals(8000L, gen.getDelay());
		Assert.assertEquals(16000L, gen.getDelay());
		Assert.assertEquals(32000L, gen.getDelay());
		// Make sure the delay stays at its maximum
		Assert.assertEquals(32000L, gen.getDelay());
	}

	@Test
	public void testSequenceWithReset() throws Exception {
		DelayGenerator gen = new DelayGenerator();

		// Check first two values
		Assert.assertEquals(1000L, gen.getDelay());
		Assert.assertEquals(2000L, gen.getDelay());

		// Reset and check initial value again
		gen.reset();
		// reset returns the sequence to its first value, not to the one before.
		Assert.assertEquals(1000L, gen.getDelay());
	}
}
