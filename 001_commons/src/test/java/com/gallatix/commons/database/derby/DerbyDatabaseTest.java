/*
 * Exercises DerbyDatabase against real on-disk databases under target. Each test builds an
 * instance for a directory, opens and closes a connection, and checks the location and a table
 * lookup. It then shuts the database down and deletes its files. The encrypted cases also show
 * that a database created with one boot password fails to boot with another. The constructor takes
 * that password from BOOT_PASSWORD_PROPERTY when the property is set. Construction failures are
 * expected as DatabaseException with a fixed message, while getConnection failures surface as
 * SQLException.
 */
package com.gallatix.commons.database.derby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallatix.commons.database.DatabaseException;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class DerbyDatabaseTest
{
    private static final String directory = "target/derbyTest";

    private static final String directoryEnc = "target/derbyTestEnc";


    @BeforeClass
    public static void beforeClass() throws Exception
    {
        // Derby reads this property when its engine boots, so it is set once before any test
        // creates a database; the engine log then goes under target rather than to its default
        // derby.log.
        System.setProperty("derby.stream.error.file", "target/derby.log");
    }


    @Test
    public void checkDerbyDatabase() throws Exception
    {
        DerbyDatabase derbyDatabase = new DerbyDatabase(directory, false);

        assertNotNull(derbyDatabase);

        Connection conn = derbyDatabase.getConnection();

        assertNotNull(conn);

        assertFalse(conn.isClosed());
        conn.close();
        assertTrue(conn.isClosed());

        // Only the suffix is compared, so the check holds whether getLocation returns the
        // directory as given or a longer path ending in it.
        assertTrue(derbyDatabase.getLocation().endsWith(directory));

        // A freshly created database holds no user tables, so any name is expected to be reported
        // missing.
        assertFalse(derbyDatabase.hasTable("A_TABLE_NAME"));

        derbyDatabase.shutdown();

        // Removing the directory after shutdown leaves nothing to reconnect to, which the
        // following block relies on.
        FileUtils.deleteDirectory(new File(derbyDatabase.getLocation()));

        try {
            derbyDatabase.getConnection(); // Should fail
            fail("Database should be closed");
        }
        catch (SQLException e) {
            // The expected message names the directory exactly as passed to the constructor, not
            // the resolved location.
            assertEquals("Database '" + directory + "' not found.", e.getMessage());
        }

        // A second shutdown, after the files are already gone, is expected to return without
        // throwing.
        derbyDatabase.shutdown();
    }


    @Test
    public void checkDerbyBadDir() throws Exception
    {
        try {
            // A directory below a plain file cannot be created, not even by root. The failure must
            // surface as a DatabaseException.
            new DerbyDatabase("pom.xml/data", false);
            fail("Shouldn't be able to create this");
        }
        catch (DatabaseException e) {
            // The constructor reports the underlying failure only through this fixed message.
            assertEquals("Failed to create Derby database", e.getMessage());
        }
    }


    @Test
    public void checkDerbyDatabaseEncrypted() throws Exception
    {
        DerbyDatabase derbyDatabase = new DerbyDatabase(directoryEnc, true);

        assertNotNull(derbyDatabase);

        Connection conn = derbyDatabase.getConnection();

        assertNotNull(conn);

        assertFalse(conn.isClosed());
        conn.close();
        assertTrue(conn.isClosed());

        assertTrue(derbyDatabase.getLocation().endsWith(directoryEnc));

        assertFalse(derbyDatabase.hasTable("A_TABLE_NAME"));

        derbyDatabase.shutdown();

        FileUtils.deleteDirectory(new File(derbyDatabase.getLocation()));

        try {
            derbyDatabase.getConnection(); // Should fail
            fail("Database should be closed");
        }
        catch (SQLException e) {
            assertEquals("Database '" + directoryEnc + "' not found.", e.getMessage());
        }
    }


    @Test
    public void checkReopenEncrypted() throws Exception
    {
        String path = "target/derbyTestReopen";
        // Leftovers from an earlier run are removed first, so the constructor creates the database
        // anew instead of opening an old one.
        FileUtils.deleteDirectory(new File(path));
        DerbyDatabase derbyDatabase = new DerbyDatabase(path, true);

        Connection conn = derbyDatabase.getConnection();
        // The table is created and the database shut down, so the second instance has to boot it
        // from disk to see it.
        conn.createStatement().execute("CREATE TABLE KEPT (ID INT)");
        conn.close();
        derbyDatabase.shutdown();

        // A second instance opens the existing encrypted database and sees its table.
        DerbyDatabase reopened = new DerbyDatabase(path, true);

        // Derby stores the unquoted name KEPT in upper case, so this lower-case lookup passes only
        // if hasTable matches regardless of case.
        assertTrue(reopened.hasTable("kept"));

        reopened.shutdown();
        FileUtils.deleteDirectory(new File(path));
    }


    @Test
    public void checkBootPasswordProperty() throws Exception
    {
        String path = "target/derbyTestBootPassword";
        FileUtils.deleteDirectory(new File(path));
        // The property must be set before construction boots the database. It is cleared in
        // finally, so no later test or step sees it even if creation throws.
        System.setProperty(DerbyDatabase.BOOT_PASSWORD_PROPERTY, "an0ther-b00t-pass");
        try {
            // Creating and at once shutting down leaves an encrypted database on disk that is
            // keyed to the property's password.
            new DerbyDatabase(path, true).shutdown();
        }
        finally {
            System.clearProperty(DerbyDatabase.BOOT_PASSWORD_PROPERTY);
        }

        // Without the property the built-in password is used, and it does not boot this database.
        try {
            new DerbyDatabase(path, true);
            fail("Database should not boot");
        }
        catch (DatabaseException e) {
            assertEquals("Failed to create Derby database", e.getMessage());
        }
        FileUtils.deleteDirectory(new File(path));
    }
}
