/*
 * Exercises DerbyDatabase by opening it at an in-memory location, getting JDBC connections from it
 * and running create, insert, delete, update and count statements on one TEST table. setUp builds
 * a new DerbyDatabase and uses createDatabase to check that the connection URL ends in the
 * expected database name. tearDown shuts that database down. Each table test calls createTable
 * first, which drops any TEST table still present before creating it again.
 * testBootPasswordProperty instead uses an on-disk location and the boot password system property
 * to check that a database created under one password fails to boot without it.
 */
package com.gallatix.commons.queue14.derby;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import junit.framework.TestCase;

/**
 * Test the functionality of the {@link DerbyDatabase} class.
 */
public class DerbyDatabaseTest extends TestCase {

	/**
	 * The text after the last colon is the database name that createDatabase expects, here test.
	 */
	private static final String directory = "memory:test";

	/**
	 * index is the primary key, so inserting the same index twice into one table would fail; text
	 * holds up to 64 characters.
	 */
	private static final String CREATE_TABLE =
			"CREATE TABLE TEST(index BIGINT, text VARCHAR(64), PRIMARY KEY (index))";

	private static final String DROP_TABLE =
			"DROP TABLE TEST";

	private static final String INSERT_TO_TABLE =
			"INSERT INTO TEST(index, text) VALUES(? , ?)";

	private static final String DELETE_FROM_TABLE =
			"DELETE FROM TEST WHERE index=?";

	private static final String COUNT_RECORDS_IN_TABLE =
			"SELECT COUNT(index) FROM TEST";

	private static final String SELECT_RECORDS_FROM_TABLE =
			"SELECT index,text FROM TEST";

	private static final String UPDATE_RECORD_IN_TABLE =
			"UPDATE TEST SET text=? WHERE index=?";

	/**
	 * Assigned anew in each setUp and shut down in each tearDown.
	 */
	private DerbyDatabase derbyDatabase;

	/**
	 * Init the test environment.
	 *
	 * @throws Exception on errors
	 */
	@Override
    public void setUp() throws Exception {
		// Set before the database is constructed so the property is already present when Derby
		// starts; tearDown removes it again.
		System.setProperty("derby.stream.error.file", "target/derby.log");
		derbyDatabase = new DerbyDatabase(directory, false);
		createDatabase();
	}

	/**
	 * Close the test environment.
	 *
	 * @throws Exception on errors
	 */
	@Override
    public void tearDown() throws Exception {
		System.getProperties().remove("derby.stream.error.file");
		derbyDatabase.shutdown();
	}

	public void testCreateTable() throws Exception {
		Connection conn = derbyDatabase.getConnection();
		createTable(conn);
		checkNumberOfRecords(conn, 0);
		conn.close();
	}

	public void testInsertRecord() throws Exception {
		Connection conn = derbyDatabase.getConnection();
		createTable(conn);
		insertOneRecord(conn, 10 , "test message");
		checkNumberOfRecords(conn, 1);
		checkRecordContent(conn, 10, "test message");
		conn.close();
	}

	public void testDeleteRecord() throws Exception {
		Connection conn = derbyDatabase.getConnection();
		createTable(conn);
		insertOneRecord(conn, 10 , "test message");
		removeOneRecord(conn, 10);
		checkNumberOfRecords(conn, 0);
		conn.close();
	}

	public void testUpdateRecords() throws Exception {
		Connection conn = derbyDatabase.getConnection();
		createTable(conn);
		insertOneRecord(conn, 10 , "test message");
		checkNumberOfRecords(conn, 1);
		checkRecordContent(conn, 10, "test message");
		updateOneRecord(conn, 10, "updated message");
		checkNumberOfRecords(conn, 1);
		checkRecordContent(conn, 10, "updated message");
		conn.close();
	}

	public void testBootPasswordProperty() throws Exception {
		// The database keeps the password it was created with, so a rerun opens it again.
		String location = "target/testDbBootPassword";
		System.setProperty(DerbyDatabase.BOOT_PASSWORD_PROPERTY, "an0therQueue14");
		try {
			// Creating and then shutting down leaves a database under target that was created with
			// the property's password. The finally block clears the property even if creation
			// throws, so the second open and later tests run without it.
			new DerbyDatabase(location, true).shutdown();
		} finally {
			System.getProperties().remove(DerbyDatabase.BOOT_PASSWORD_PROPERTY);
		}
		// Without the property the built-in password is used, and it does not boot this database.
		try {
			// The constructor itself must throw, and the message is compared word for word with
			// the one checked below.
			new DerbyDatabase(location, true);
			fail("Database should not boot");
		} catch (DerbyDatabaseException e) {
			assertEquals("Failed to create Derby database", e.getMessage());
		}
	}

	private void insertOneRecord(Connection conn, int index, String text) throws SQLException {
		PreparedStatement insertStmt = conn.prepareStatement(INSERT_TO_TABLE);
		// setInt binds the index as an int although the column is BIGINT; small values such as 10
		// fit either way.
		insertStmt.setInt(1, index);
		insertStmt.setString(2, text);
		insertStmt.execute();
		insertStmt.close();
	}

	private void removeOneRecord(Connection conn, int index) throws SQLException {
		PreparedStatement deleteStmt = conn.prepareStatement(DELETE_FROM_TABLE);
		deleteStmt.setInt(1, index);
		deleteStmt.execute();
		deleteStmt.close();
	}

	private void updateOneRecord(Connection conn, int index, String text) throws SQLException {
		PreparedStatement updateStmt = conn.prepareStatement(UPDATE_RECORD_IN_TABLE);
		updateStmt.setString(1, text);
		updateStmt.setInt(2, index);
		updateStmt.execute();
		updateStmt.close();
	}

	private void checkNumberOfRecords(Connection conn, int expected) throws SQLException {
		PreparedStatement countStmt = conn.prepareStatement(COUNT_RECORDS_IN_TABLE);
		ResultSet rs = countStmt.executeQuery();
		// COUNT returns one row even for an empty table, holding 0, so next() succeeds in that
		// case too.
		assertTrue(rs.next());
		int numOfRecords = rs.getInt(1);
		countStmt.close();
		assertEquals(numOfRecords, expected);
		rs.close();
		countStmt.close();
	}

	/**
	 * Checks only the first row returned by a SELECT that has no ORDER BY, so it suits a table
	 * holding one record, as in both tests that call it.
	 */
	private void checkRecordContent(Connection conn, int expectedIndex, String expectedText) throws SQLException {
		PreparedStatement selectStmt = conn.prepareStatement(SELECT_RECORDS_FROM_TABLE);
		ResultSet rs = selectStmt.executeQuery();
		assertTrue(rs.next());
		int index = rs.getInt(1);
		String text = rs.getString(2);
		selectStmt.close();
		assertEquals(index, expectedIndex);
		assertEquals(text, expectedText);
		rs.close();
		selectStmt.close();
	}

	private void createDatabase() throws Exception {
		Connection conn = derbyDatabase.getConnection();
		assertNotNull(conn);
		String url = conn.getMetaData().getURL();
		conn.close();
		// For a URL such as jdbc:derby:memory:test, the text after the last colon is test, which
		// matches the name in directory.
		String databaseName = url.substring(url.lastIndexOf(':') + 1);
		assertEquals("test", databaseName);
	}

	private void dropTable() throws Exception {
		Connection conn = null;
		PreparedStatement dropStmt = null;

		try {
			// Uses its own connection from derbyDatabase, separate from the caller's, and closes
			// it in the finally block.
			conn = derbyDatabase.getConnection();
			dropStmt = conn.prepareStatement(DROP_TABLE);
			dropStmt.execute();
		} catch (SQLException e) {
			if (e.getSQLState().equals("42Y55")) {
				// just means the table doesn't exist, ignore that error
			} else {
				throw e;
			}
		} finally {
			if (conn != null) {
				conn.close();
			}
			if (dropStmt != null) {
				dropStmt.close();
			}
		}
	}

	private void createTable(Connection conn) throws Exception {
		PreparedStatement createStmt = null;

		try {
			// Dropping first clears any TEST table still in the database, since CREATE TABLE fails
			// when the table already exists.
			dropTable();
			createStmt = conn.prepareStatement(CREATE_TABLE);
			createStmt.execute();
			createStmt.close();
		} finally {
			if (createStmt != null) {
				createStmt.close();
			}
		}
	}
}
