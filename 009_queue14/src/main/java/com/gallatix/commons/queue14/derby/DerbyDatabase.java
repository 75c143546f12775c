package com.gallatix.commons.queue14.derby;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An embedded Derby database at a location such as "target/testDb" or "memory:test". A
 * confidential database is encrypted on disk.
 */
public class DerbyDatabase
{
    private static final Logger LOGGER = Logger.getLogger( DerbyDatabase.class.getName() );

    private static final String PROTOCOL = "jdbc:derby:";

    /**
     * System property giving the boot password of a confidential database.
     */
    public static final String BOOT_PASSWORD_PROPERTY = DerbyDatabase.class.getName() + ".bootPassword";

    /**
     * Boot password of a confidential database while the property is not set.
     */
    private static final String BOOT_PASSWORD = "gallatixQueue14";

    private final String location;

    private final boolean confidential;

    private final String bootPassword;

    /**
     * Creates the database, or opens it if it exists. A confidential database boots with the
     * password in the system property {@link #BOOT_PASSWORD_PROPERTY}, or a built-in one.
     *
     * @param location directory of the database, or "memory:" and a name
     * @param confidential true to encrypt the database
     * @throws DerbyDatabaseException when the database cannot be created
     */
    public DerbyDatabase( String location, boolean confidential ) throws DerbyDatabaseException
    {
        this.location = location;
        this.confidential = confidential;
        this.bootPassword = System.getProperty( BOOT_PASSWORD_PROPERTY, BOOT_PASSWORD );

        try
        {
            String attributes = confidential ? ";create=true;dataEncryption=true" : ";create=true";
            Connection connection = DriverManager.getConnection( getUrl() + attributes );
            connection.close();
        }
        catch ( SQLException e )
        {
            throw new DerbyDatabaseException( "Failed to create Derby database", e );
        }
    }

    /**
     * @return a new connection to the database
     * @throws SQLException when it cannot be opened
     */
    public Connection getConnection() throws SQLException
    {
        return DriverManager.getConnection( getUrl() );
    }

    /**
     * @param tableName name of the table
     * @return true when the table exists
     * @throws SQLException when the database cannot be read
     */
    public boolean hasTable( String tableName ) throws SQLException
    {
        Connection connection = getConnection();

        try
        {
            ResultSet rs = connection.getMetaData().getTables( null, null, tableName.toUpperCase(), null );
            boolean found = rs.next();
            rs.close();
            return found;
        }
        finally
        {
            connection.close();
        }
    }

    /**
     * @return where the database lives, as given
     */
    public String getLocation()
    {
        return location;
    }

    /**
     * Shuts the database down. A later getConnection boots it again.
     */
    public void shutdown()
    {
        try
        {
            DriverManager.getConnection( PROTOCOL + location + ";shutdown=true" );
        }
        catch ( SQLException e )
        {
            // Derby reports a clean shutdown with an exception too.
            LOGGER.log( Level.FINE, e.getMessage() );
        }
    }

    private String getUrl()
    {
        return confidential ? PROTOCOL + location + ";bootPassword=" + bootPassword : PROTOCOL + location;
    }
}
