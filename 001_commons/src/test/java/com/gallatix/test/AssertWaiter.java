package com.gallatix.test;

import junit.framework.AssertionFailedError;

public class AssertWaiter {

	/**
	 * In JUnit, an {@link AssertionFailedError} is thrown on failed tests. Some tests first have to wait for something to
	 * happen. Instead of a single long {@link Thread#sleep(long)}, this method runs the given test repeatedly, sleeping
	 * before each attempt, until it passes. Failed assertions are ignored for all but the last attempt.
	 * 
	 * @param numRetries
	 *            - how often the test is run at most.
	 * @param waitingTime
	 *            - the time to wait before each attempt.
	 * @param asserter
	 *            - the test that should be run.
	 * @throws Exception
	 */
	public static void retryAssert(int numRetries, long waitingTime, final Asserter asserter) throws Exception {

		boolean assertionWorked = false;

		// All but the last attempt run here, and their assertion failures are swallowed. Any other
		// exception ends the retries at once. With numRetries of 1 or less, the loop is skipped.
		for (int i = 0; i < (numRetries - 1) && !assertionWorked; i++) {

			try {
				test(waitingTime, asserter);
				assertionWorked = true;
			} catch (AssertionFailedError e) {
			} catch (AssertionError e) {
			}

		}

		// The final attempt lets its failure reach the caller. With 5 retries at 100 ms, it fails
		// after at least 500 ms of sleeping.
		if (!assertionWorked)
			test(waitingTime, asserter);
	}

	private static void test(long waitingTime, final Asserter asserter) throws Exception {
		Thread.sleep(waitingTime);
		asserter.test();
	}
}
