package com.gallatix.test;

public interface Asserter {

	/**
	 * Runs the assertions to be made between checking intervals.
	 * 
	 * @throws Exception
	 */
	public void test() throws Exception;
}
