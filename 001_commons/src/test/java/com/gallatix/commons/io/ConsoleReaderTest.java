package com.gallatix.commons.io;

import java.io.IOError;

import org.junit.Test;

/**
 * Not really truly testable, but contains some distinctive cases.
 */
public class ConsoleReaderTest {

	/**
	 * Test covers construction case when no console is available. Does not check the console itself.
	 */
	@Test
	public void coverCtor() throws Exception {
		try {
			new ConsoleReader();
		} catch (IOError e) {
			// Without a console the constructor throws IOError, and the test still passes.
			System.out.println("No Console available");
		}
	}

}
