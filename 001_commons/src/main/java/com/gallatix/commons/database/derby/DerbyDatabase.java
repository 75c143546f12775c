package com.gallatix.commons.database.derby;

import com.gallatix.commons.database.Database;
import com.gallatix.commons.database.DatabaseException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An embedded Derby database. The path is put in the URL as it is given, so "memory:/name" is
 * kept in memory and a relative path is relative to Derby's system home.
 */
public class DerbyDatabase implements Database {

	private static final Logger LOGGER = LoggerFactory.getLogger(DerbyDatabase.class);

	private static final String URL_PREFIX = "jdbc:derby:";

	private static final String CREATE = ";create=true";

	private static final String ENCRYPTION = ";dataEncryption=true";

	private static final String SHUTDOWN = ";shutdown=true";

	/** System property giving the boot password of encrypted databases */
	public static final String BOOT_PASSWORD_PROPERTY = DerbyDatabase.class.getName() + ".bootPassword";

	/** The boot password of encrypted databases while the property is not set */
	private static final String DEFAULT_BOOT_PASSWORD = "gX7-c0mm0ns-d3rby";

	private static final String BOOT_PASSWORD = ";bootPassword=";

	/** SQL state of a database shut down normally */
	private static final String DATABASE_SHUTDOWN = "08006";

	/** SQL state of the whole engine shut down normally */
	private static final String SYSTEM_SHUTDOWN = "XJ015";

	/** SQL state of a database that is not open, as after an earlier shutdown */
	private static final String NOT_OPEN = "XJ004";

	private final String path;

	private final boolean encrypted;

	private final String bootPassword;

	/**
	 * Creates the database, or opens it when it exists. An encrypted database boots with the
	 * password in the system property {@link #BOOT_PASSWORD_PROPERTY}, or a built-in one.
	 * 
	 * @param path where the database lives
	 * @param encrypted true to encrypt the data on disk
	 * @throws DatabaseException when the database cannot be created or opened
	 */
	public DerbyDatabase(final String path, final boolean encrypted) throws DatabaseException {
		this.path = path;
		this.encrypted = encrypted;
		this.bootPassword = BOOT_PASSWORD + System.getProperty(BOOT_PASSWORD_PROPERTY, DEFAULT_BOOT_PASSWORD);

		String url = URL_PREFIX + path + CREATE + (encrypted ? ENCRYPTION + bootPassword : "");

		try {
			DriverManager.getConnection(url).close();
			LOGGER.debug("Opened Derby database {}", path);
		}
		catch (SQLException e) {
			throw new DatabaseException("Failed to create Derby database", e);
		}
	}

	/**
	 * {@inheritDoc} The connection autocommits. It never creates the database.
	 */
	@Override
	public Connection getConnection() throws SQLException {
		Connection conn = DriverManager.getConnection(URL_PREFIX + path + (encrypted ? bootPassword : ""));
		conn.setAutoCommit(true);
		return conn;
	}

	/**
	 * {@inheritDoc} The table is looked for in the default schema, by its name in upper case.
	 */
	@Override
	public boolean hasTable(final String tableName) throws SQLException {
		try (Connection conn = getConnection();
				ResultSet tables = conn.getMetaData().getTables(null, conn.getSchema(),
						tableName.toUpperCase(Locale.ENGLISH), null)) {
			return tables.next();
		}
	}

	@Override
	public String getLocation() {
		return path;
	}

	/**
	 * {@inheritDoc} It may be called again; a database that is not open is left as it is.
	 */
	@Override
	public void shutdown() {
		try {
			DriverManager.getConnection(URL_PREFIX + path + SHUTDOWN).close();
		}
		catch (SQLException e) {
			String state = e.getSQLState();
			if (DATABASE_SHUTDOWN.equals(state) || SYSTEM_SHUTDOWN.equals(state)) {
				LOGGER.debug("Derby database {} shut down", path);
			}
			else if (NOT_OPEN.equals(state)) {
				LOGGER.debug("Derby database {} is not open", path);
			}
			else {
				LOGGER.warn("Derby database {} could not be shut down: {}", path, e.getMessage());
			}
		}
	}
}
