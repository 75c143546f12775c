package com.gallatix.commons.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A database that hands out connections.
 */
public interface Database {

	/**
	 * @return a new connection to the database
	 * @throws SQLException when it cannot be opened
	 */
	Connection getConnection() throws SQLException;

	/**
	 * @param tableName name of the table
	 * @return true when the table exists
	 * @throws SQLException when the database cannot be read
	 */
	boolean hasTable(String tableName) throws SQLException;

	/**
	 * @return where the database lives
	 */
	String getLocation();

	/**
	 * Shuts the database down.
	 */
	void shutdown();
}
