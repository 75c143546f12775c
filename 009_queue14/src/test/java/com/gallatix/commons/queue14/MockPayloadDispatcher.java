package com.gallatix.commons.queue14;

import java.io.Serializable;

/**
 * Is used for testing purposes to fake exceptions.
 */
public class MockPayloadDispatcher implements PayloadDispatcher {

	private int counter;
	private boolean fail;
	private boolean failNonRecoverable;
	private long retryDelay;

	/**
	 * While fail is set, every call throws and counter is left unchanged, so counter counts only
	 * successful dispatches. The flag passed is the negation of failNonRecoverable.
	 */
	public void dispatch(Serializable item) throws DispatcherException {
		if (fail)
			throw new DispatcherException("Message", null, !failNonRecoverable, new Long(retryDelay));
		counter++;
	}

	/**
	 * @return Returns the fail.
	 */
	public boolean isFail() {
		return fail;
	}

	/**
	 * @param fail
	 *            The fail to set.
	 */
	public void setFail(boolean fail) {
		this.fail = fail;
	}

	/**
	 * @return Returns the failNonRecoverable.
	 */
	public boolean isFailNonRecoverable() {
		return failNonRecoverable;
	}

	/**
	 * @param failNonRecoverable
	 *            The failNonRecoverable to set.
	 */
	public void setFailNonRecoverable(boolean failNonRecoverable) {
		this.failNonRecoverable = failNonRecoverable;
	}

	/**
	 * @return Returns the retryDelay.
	 */
	public long getRetryDelay() {
		return retryDelay;
	}

	/**
	 * @param retryDelay
	 *            The retryDelay to set.
	 */
	public void setRetryDelay(long retryDelay) {
		this.retryDelay = retryDelay;
	}

	/**
	 * @return Returns the counter.
	 */
	public int getCounter() {
		return counter;
	}

}
