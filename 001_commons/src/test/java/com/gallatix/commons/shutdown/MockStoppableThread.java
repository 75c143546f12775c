/*
 * doRun sleeps 100 ms, then throws "Provoked error" when the thread was built with throwInRun
 * true. doShutdown does nothing.
 */
package com.gallatix.commons.shutdown;

public class MockStoppableThread extends StoppableThread {

	private final boolean throwInRun;

	public MockStoppableThread(final String name, final boolean throwInRun) {
		super(name);
		this.throwInRun = throwInRun;
	}


	@Override
	public void doRun() throws Exception {
		try {
			Thread.sleep(100);
		} catch (InterruptedException ie) {}
		if (throwInRun) {
			throw new Exception("Provoked error");
		}
	}

	@Override
	public void doShutdown() {}

}
