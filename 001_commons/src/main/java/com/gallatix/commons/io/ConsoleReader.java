package com.gallatix.commons.io;

import com.gallatix.commons.annotation.CoberturaIgnore;

import java.io.Console;
import java.io.IOError;
import java.util.Arrays;
import java.util.Locale;

/**
 * The Class ConsoleReader.
 */
public class ConsoleReader {
	private final Console console = System.console();

	/**
	 * Instantiates a new console reader and validates if the jvm is started with console.
	 * @throws java.io.IOError If the jvm is started with no console.
	 */
	public ConsoleReader() {
		// System.console() is null when the JVM has no interactive console, for example when input
		// is redirected.
		if (console == null) {
			throw new IOError(null);
		}
	}

	/**
	 * Gets the password.
	 * @return the password
	 */
	@CoberturaIgnore
	public char[] getPassword() {
		final char[] password = console.readPassword("Enter password :");
		final char[] verify = console.readPassword("Verify password :");

		// A mismatch prints a notice and asks for the password again.
		if (!Arrays.equals(password, verify)) {
			console.printf("Passwords do not match\n");
			return getPassword();
		}

		return password;
	}

	/**
	 * Yes no.
	 * @param question the question
	 * @return true, if successful
	 */
	@CoberturaIgnore
	public boolean yesNo(final String question) {
		final String answer = console.readLine(question + "[Y/N]");

		// Any answer starting with y or Y counts as yes. Null at end of input, or an empty line,
		// counts as no.
		return answer != null && !answer.isEmpty() && 'y' == answer.toLowerCase(Locale.ENGLISH).charAt(0);
	}
}
