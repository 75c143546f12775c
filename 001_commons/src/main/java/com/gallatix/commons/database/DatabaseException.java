package com.gallatix.commons.database;

/**
 * Thrown when a database cannot be created.
 */
public class DatabaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public DatabaseException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
