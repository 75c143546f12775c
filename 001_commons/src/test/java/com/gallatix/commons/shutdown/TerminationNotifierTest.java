/*
 * Checks that TerminationNotifier calls shutdown on each registered Stoppable when terminate runs,
 * and skips one removed beforehand. Each test takes the notifier from getInstance and a fresh
 * MockStoppable from before, so stoppables left by earlier tests do not touch these assertions.
 */
package com.gallatix.commons.shutdown;

import java.lang.reflect.Constructor;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TerminationNotifierTest {

	private TerminationNotifier termination;
	private MockStoppable stoppable;
	
	
	@Before
	public void before() throws Exception {
		termination = TerminationNotifier.getInstance();
		stoppable = new MockStoppable();
	}
	
	@Test
	public void checkShutsdown() throws Exception {
		termination.addListener(stoppable);
		// The assertion follows with no wait, so terminate is expected to call its listeners
		// before it returns.
		termination.terminate();
		Assert.assertTrue(stoppable.isShutdown());
	}
	

	@Test
	public void checkShutsdownMultiple() throws Exception {
		final MockStoppable stoppable2 = new MockStoppable();
		final MockStoppable stoppable3 = new MockStoppable();
		
		termination.addListener(stoppable);
		termination.addListener(stoppable2);
		termination.addListener(stoppable3);
		
		termination.terminate();
		
		Assert.assertTrue(stoppable.isShutdown());
		Assert.assertTrue(stoppable2.isShutdown());
		Assert.assertTrue(stoppable3.isShutdown());
	}

	@Test
	public void checkRemoveListener() throws Exception {
		final MockStoppable stoppable2 = new MockStoppable();
		final MockStoppable stoppable3 = new MockStoppable();
		
		termination.addListener(stoppable);
		termination.addListener(stoppable2);
		termination.addListener(stoppable3);
		
		// Only stoppable2 is removed, so its flag must stay false while the other two are shut
		// down.
		termination.removeListener(stoppable2);
		
		termination.terminate();
		
		Assert.assertTrue(stoppable.isShutdown());
		Assert.assertFalse(stoppable2.isShutdown());
		Assert.assertTrue(stoppable3.isShutdown());
	}
	
	
	@Test
	public void checkCtor() throws Exception {
		// Expects Terminator to declare exactly one constructor. The test makes it accessible and
		// invokes it reflectively so its body runs.
		final Constructor<?>[] ctors = Terminator.class.getDeclaredConstructors();
		Assert.assertEquals(1, ctors.length);
		Assert.assertFalse(ctors[0].isAccessible());
		@SuppressWarnings("rawtypes")
		Constructor ctor = ctors[0];
		ctor.setAccessible(true);
		ctor.newInstance((Object []) null);
	}
	
}
