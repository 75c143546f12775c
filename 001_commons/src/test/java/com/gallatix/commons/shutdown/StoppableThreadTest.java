/*
 * Runs MockStoppableThread through a normal shutdown, through Terminator.terminate and through a
 * failing doRun. After each, it checks liveness along with isShutdown, isFailed and getReason.
 */
package com.gallatix.commons.shutdown;

import com.gallatix.test.AssertWaiter;
import com.gallatix.test.Asserter;

import org.junit.Assert;
import org.junit.Test;

public class StoppableThreadTest {

	@Test
	public void checkStops() throws Exception {
		final MockStoppableThread st = new MockStoppableThread("test-stoppable", false);
		st.start();
		Assert.assertTrue(st.isAlive());
		st.shutdown();
		// 300 ms covers the 100 ms sleep in doRun with room to spare, so the thread should have
		// exited by now.
		Thread.sleep(300);
		Assert.assertFalse(st.isAlive());
		Assert.assertTrue(st.isShutdown());
		Assert.assertFalse(st.isFailed());
		Assert.assertNull(st.getReason());
	}


	@Test
	public void checkTerminator() throws Exception {
		final MockStoppableThread st = new MockStoppableThread("test-stoppable", false);
		st.start();
		Assert.assertTrue(st.isAlive());
		Terminator.terminate(st);
		Thread.sleep(300);
		Assert.assertFalse(st.isAlive());
		Assert.assertTrue(st.isShutdown());
		Assert.assertFalse(st.isFailed());
		Assert.assertNull(st.getReason());
	}


	@Test
	public void checkRunThrewException() throws Exception {
		final MockStoppableThread st = new MockStoppableThread("test-stoppable", true);
		st.start();
		Assert.assertTrue(st.isAlive());
		// 150 ms passes the 100 ms sleep, after which doRun throws. The liveness check is then
		// handed to AssertWaiter rather than asserted once.
		Thread.sleep(150);
		AssertWaiter.retryAssert(10, 10, new Asserter() {
			@Override
			public void test() throws Exception {
				Assert.assertFalse(st.isAlive());
			}
		});
		Assert.assertTrue(st.isShutdown());
		Assert.assertTrue(st.isFailed());
		// The reason is expected to be the exception thrown from doRun, still carrying its
		// message.
		Assert.assertNotNull(st.getReason());
		Assert.assertEquals("Provoked error", st.getReason().getMessage());
	}

}
