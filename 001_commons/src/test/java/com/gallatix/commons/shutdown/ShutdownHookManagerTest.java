/*
 * Checks that addShutdownHook registers a hook with the runtime and that running the hook shuts
 * down the given Stoppable. It also calls the single declared constructor reflectively.
 */
package com.gallatix.commons.shutdown;

import java.lang.reflect.Constructor;

import org.junit.Assert;
import org.junit.Test;

public class ShutdownHookManagerTest {

	@Test
	public void checkHookManager() throws Exception {
		final MockStoppable st = new MockStoppable();
		final ShutdownHookManager.ShutdownHook hook = ShutdownHookManager.addShutdownHook(st);
		Assert.assertNotNull(hook);
		
		// removeShutdownHook returns true only for a registered hook, and removing it keeps it
		// from running again at JVM exit.
		Assert.assertTrue(Runtime.getRuntime().removeShutdownHook(hook));
		
		Assert.assertFalse(st.isShutdown());
		hook.start();
		// The hook runs on its own thread, so the wait gives it time to call shutdown before the
		// flag is read.
		Thread.sleep(50);
		Assert.assertTrue(st.isShutdown());
	}
	
	
	@Test
	public void checkCtor() throws Exception {
		final Constructor<?>[] ctors = ShutdownHookManager.class.getDeclaredConstructors();
		Assert.assertEquals(1, ctors.length);
		Assert.assertFalse(ctors[0].isAccessible());
		@SuppressWarnings("rawtypes")
		Constructor ctor = ctors[0];
		ctor.setAccessible(true);
		ctor.newInstance((Object []) null);
	}

}
