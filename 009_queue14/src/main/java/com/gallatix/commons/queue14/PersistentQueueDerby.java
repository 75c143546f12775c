/*
 * Stores queue elements as serialized BLOB rows in an embedded Derby table keyed by a growing
 * index, and returns them in index order. The constructor opens the database, creates the table if
 * it is absent, opens separate connections for writing and polling, purges rows tagged deleted,
 * and loads the index range. put claims lastIndex + 1 and inserts a row. poll reads the row at
 * firstIndex, tags it deleted instead of removing it, and advances firstIndex; once more than 250
 * rows are tagged, they are deleted in bulk. firstIndex and lastIndex are read and written only
 * inside synchronized methods or blocks.
 */
package com.gallatix.commons.queue14;

import com.gallatix.commons.queue14.derby.DerbyDatabase;
import com.gallatix.commons.queue14.derby.DerbyDatabaseException;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PersistentQueueDerby implements PersistentQueue
{
    private static final Logger LOGGER = Logger.getLogger( PersistentQueueDerby.class.getName() );

    private static final String TABLE = "QUEUE";

    /**
     * deleted is 0 for a live row and 1 once poll has taken it; because index is the primary key,
     * a second insert with the same index fails.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE +
            " (index BIGINT, deleted SMALLINT DEFAULT 0, batch BLOB, PRIMARY KEY (index))";
    private static final String SELECT_MAX_SQL = "SELECT MAX(index) FROM " + TABLE;
    private static final String SELECT_MIN_SQL = "SELECT MIN(index) FROM " + TABLE;
    private static final String SELECT_COUNT_SQL = "SELECT COUNT(index) FROM " + TABLE;
    private static final String INSERT_ELEMENT_SQL = "INSERT INTO " + TABLE + "(index,batch) VALUES(?,?)";
    private static final String SELECT_NEXT_ELEMENT_SQL = "SELECT index, deleted, batch FROM " + TABLE + " WHERE index=?";
    private static final String UPDATE_ELEMENT_FOR_DELETE_SQL = "UPDATE " + TABLE + " SET deleted=1 WHERE index=?";
    private static final String REMOVE_DELETED_ELEMENTS_SQL = "DELETE FROM " + TABLE + " WHERE deleted=1";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM " + TABLE;

    /**
     * Marks that firstIndex points at no row, i.e. there is nothing to poll.
     */
    private static final long NO_INDEX = -1;
    /**
     * poll purges once the counter exceeds this value, so the purge runs on the 251st tagged row,
     * not on every poll.
     */
    private static final long DELETE_THRESHOLD = 250;

    private DerbyDatabase persistentQueueDb;

    /**
     * Prepared once at construction and reused on every call: insertBatch belongs to putConn, and
     * the other three belong to pollConn.
     */
    private PreparedStatement insertBatch;
    private PreparedStatement selectNextBatch;
    private PreparedStatement setBatchDeleted;
    private PreparedStatement removeDeletedBatches;

    private ElementSerializer serializerEngine;

    /**
     * putConn carries inserts, clear and the startup queries; pollConn carries the select, tag and
     * purge statements, so put and poll do not share a connection.
     */
    private Connection putConn;
    private Connection pollConn;

    // Individual batch events are indexed, first and lastIndex are the first and lastIndex event entries currently in the QUEUE.
    private long firstIndex = NO_INDEX;
    private long lastIndex = NO_INDEX;

    /**
     * Rows tagged since the last purge; deleteTaggedElements sets it back to zero even when the
     * purge fails.
     */
    private long batchDeleteCounter;
    private boolean shutdown;

    public PersistentQueueDerby( String databaseDir, String dbName ) throws PersistentQueueException
    {
        this( databaseDir, false, dbName, new DefaultElementSerializer() );
    }

    public PersistentQueueDerby(String databaseDir,
                                boolean confidential,
                                String dbName,
                                ElementSerializer serializerEngine ) throws PersistentQueueException
    {
        try
        {
            // Colons in the name become underscores before it is used in the path; e.g. "a:b"
            // gives databaseDir/a_b.
            String databaseName = dbName.replace( ':', '_' );
            persistentQueueDb = new DerbyDatabase(new StringBuffer().append( databaseDir ).append( "/" ).append( databaseName ).toString(), confidential);
            // check if table exists and create table if it doesn't
            createDatatableIfNeeded();
            // The table must exist before statements are prepared against it, and the startup
            // purge uses a pollConn statement, so both connections are opened before it.
            createPutConnection();
            createPollConnection();

            // Rows taken in an earlier run are purged first, so that the MIN query below does not
            // start the queue on a row that was already consumed.
            deleteTaggedElements();
            initFirstIndex();
            initLastIndex();
        }
        catch ( SQLException e )
        {
            throw new PersistentQueueException( e );
        }
        catch ( DerbyDatabaseException e )
        {
            throw new PersistentQueueException( e );
        }

        this.serializerEngine = serializerEngine;
    }

    /**
     * Stores the payload at lastIndex + 1. If the queue was empty, that index also becomes
     * firstIndex. If the insert fails, the index is given back unless a later put has reserved one.
     */
    public void put( Serializable payload ) throws PersistentQueueException
    {
        // The index is reserved under the lock before the insert, so concurrent puts get distinct
        // indices even though the insert itself runs outside the lock.
        long index = getIndex();

        try
        {
            insertBatch.setLong( 1, index );
            insertBatch.setBytes( 2, serializerEngine.serializeItem( payload ) );
            insertBatch.executeUpdate();
            // The head is set only after the row exists. When the queue was empty, this keeps a
            // poll from looking up an index whose insert has not finished.
            updateIndices( index );
        }
        catch ( SQLException e )
        {
            releaseIndex( index );
            throw new PersistentQueueException( e );
        }
        catch ( IOException e )
        {
            releaseIndex( index );
            throw new PersistentQueueException( e );
        }

    }

    /**
     * Returns the element at firstIndex. Returns null when the queue is empty, when no row has
     * that index, or when reading fails. Failures are logged, not thrown. A read failure leaves
     * firstIndex unchanged, so the row is read again; a row that cannot be deserialized is skipped.
     */
    public Serializable poll()
    {
        Serializable payload = null;
        ResultSet rs = null;

        // A snapshot of the head taken under the lock; the select, tag and advance that follow use
        // this value.
        long index = getFirstIndex();

        if ( index != NO_INDEX )
        {
            try
            {
                selectNextBatch.clearParameters();
                selectNextBatch.setLong( 1, index);

                rs = selectNextBatch.executeQuery();

                // No row at the index means nothing was read: firstIndex is not advanced and null
                // is returned, so a later poll looks up the same index again.
                if ( rs.next() )
                {
                    // Column 3 is batch, the serialized payload, following the select's column
                    // order.
                    byte[] payloadBytes = rs.getBytes( 3 );
                    payload = serializerEngine.deserializeItem( payloadBytes );

                    // tag the event as deleted
                    setBatchDeleted.clearParameters();
                    setBatchDeleted.setLong( 1, index );
                    // The row is only flagged here; deleteTaggedElements removes it from the table
                    // later.
                    setBatchDeleted.execute();

                    incFirstIndex();

                    // Only rows that were actually tagged count toward the purge threshold;
                    // skipped undecodable rows and empty lookups do not.
                    batchDeleteCounter++;
                }
            }
            catch ( SQLException e )
            {
                payload = null;
                LOGGER.log( Level.SEVERE, "Exception reading from persistent queue, events may be lost.", e );
            }
            catch ( IOException e )
            {
                // The undecodable row is stepped over without being tagged, so purges leave it in
                // the table.
                incFirstIndex();
                LOGGER.log( Level.SEVERE, "FATAL: Corrupted data in the persistent queue, unknown number of events have been lost.", e );
            }
            catch ( ClassNotFoundException e )
            {
                incFirstIndex();
                LOGGER.log( Level.SEVERE, "FATAL: Corrupted data in the persistent queue, unknown number of events may have been lost.", e );
            }
            finally
            {
                closeResultSet( rs );

                // The check sits in finally, so it is made whether the read succeeded or failed.
                if ( batchDeleteCounter > DELETE_THRESHOLD)
                {
                    deleteTaggedElements();
                }
            }
        }

        // null means both "nothing to read" and "reading failed", so callers cannot tell an empty
        // queue from an error by the return value.
        return payload;
    }

    public synchronized long getLastIndex()
    {
        return lastIndex;
    }

    private synchronized void initLastIndex() throws SQLException
    {
        ResultSet rs = null;
        PreparedStatement selectMaxStatement = null;

        try
        {
            selectMaxStatement = putConn.prepareStatement( SELECT_MAX_SQL );
            rs = selectMaxStatement.executeQuery();

            if ( rs.next() )
            {
                // MAX over an empty table still yields one row holding SQL NULL, which getLong
                // reads as 0, so the first put on a fresh table gets index 1.
                lastIndex = rs.getLong( 1 );
            }
            else
            {
                lastIndex = 0;
            }
        }
        finally
        {
            closeResultSet( rs );
            closeStatement( selectMaxStatement );
        }
    }

    /**
     * Removes every row, tagged or not. firstIndex is reset; lastIndex stays as it is.
     */
    public void clear() throws PersistentQueueException
    {
        PreparedStatement deleteAllRecords = null;

        try
        {
              deleteAllRecords = putConn.prepareStatement( DELETE_ALL_RECORDS_SQL );
              deleteAllRecords.execute();
              synchronized ( this )
              {
                  // Numbering continues after the cleared rows; e.g. with lastIndex 40 the next
                  // put gets 41, and updateIndices makes 41 the new head.
                  firstIndex = NO_INDEX;
              }
        }
        catch ( SQLException e )
        {
            throw new PersistentQueueException( e );
        }
        finally
        {
            closeStatement( deleteAllRecords );
        }
    }

    public String getQueuePath()
    {
        return persistentQueueDb.getLocation();
    }

    public boolean isShutdown()
    {
        return shutdown;
    }

    public void shutdown()
    {
        try
        {
            // finally closes the database and sets the flag even if the purge throws something it
            // does not catch itself.
            deleteTaggedElements();
        }
        finally
        {
            closeDatabase();
            shutdown = true;
        }
    }

    /**
     * Package-level access to persistentQueueDb's getConnection; this class does not call it
     * itself.
     */
    Connection getConnection() throws SQLException
    {
        return persistentQueueDb.getConnection();
    }

    /**
     * Deletes every tagged row in one statement on pollConn. Errors are logged, not thrown. The
     * counter is zeroed in finally, so after a failed purge, poll's next attempt waits for another
     * 251 tagged rows.
     */
    void deleteTaggedElements()
    {
        try
        {
            LOGGER.log( Level.FINE, "Cleanup queue..." );

            removeDeletedBatches.execute();

            LOGGER.log( Level.FINE, "Cleanup completed." );
        }
        catch ( SQLException e )
        {
            LOGGER.log( Level.SEVERE, "Error deleting elements from queue", e );
        }
        finally
        {
            batchDeleteCounter = 0;
        }
    }

    /**
     * An empty table gets NO_INDEX without querying MIN. MIN over no rows is SQL NULL, which
     * getLong would read as 0 instead of the empty marker.
     */
    private synchronized void initFirstIndex() throws PersistentQueueException
    {
        if ( getRowCount() == 0 )
        {
            firstIndex = NO_INDEX;
        }
        else
        {
            ResultSet rs = null;
            PreparedStatement statement = null;

            try
            {
                statement = putConn.prepareStatement( SELECT_MIN_SQL );
                rs = statement.executeQuery();

                if ( rs.next() )
                {
                    firstIndex = rs.getLong( 1 );
                }
            }
            catch ( SQLException e )
            {
                throw new PersistentQueueException( e );
            }
            finally
            {
                closeResultSet( rs );
                closeStatement( statement ) ;
            }
        }
    }

      /**
       * Counts every row, tagged or not; the constructor calls it only after the startup purge.
       */
      private long getRowCount() throws PersistentQueueException
   {
      ResultSet rs = null;
      PreparedStatement statement = null;
      long rowCount = 0;

      try
      {
          statement = putConn.prepareStatement( SELECT_COUNT_SQL );

          rs = statement.executeQuery();

         if ( rs.next() )
         {
            rowCount = rs.getLong( 1 );
         }
      }
      catch ( SQLException e )
      {
         throw new PersistentQueueException( e );
      }
      finally
      {
         closeResultSet( rs );
         closeStatement( statement ) ;
      }

      return rowCount;
   }

    /**
     * Prepares once the three statements that poll and the purge reuse, which is why poll only
     * clears and sets parameters.
     */
    private void createPollConnection() throws SQLException
    {
        pollConn = persistentQueueDb.getConnection();
        selectNextBatch = pollConn.prepareStatement( SELECT_NEXT_ELEMENT_SQL );
        setBatchDeleted = pollConn.prepareStatement( UPDATE_ELEMENT_FOR_DELETE_SQL );
        removeDeletedBatches = pollConn.prepareStatement( REMOVE_DELETED_ELEMENTS_SQL );
    }

    private void createPutConnection() throws SQLException
    {
        putConn = persistentQueueDb.getConnection();
        insertBatch = putConn.prepareStatement( INSERT_ELEMENT_SQL );
    }

    /**
     * A failed close is logged, not thrown, so a close inside a finally block does not replace an
     * exception already on its way out.
     */
    private void closeResultSet( ResultSet rs )
    {
        if ( rs != null )
        {
            try
            {
                rs.close();
            }
            catch ( SQLException e )
            {
                LOGGER.log( Level.SEVERE, "Could not close result set", e );
            }
        }
    }

    /**
     * Statements and connections are closed before the database itself is shut down.
     */
    private void closeDatabase()
    {
        LOGGER.log(Level.FINE, "Close queue connections");
        closePollConn();
        closePutConn();
        persistentQueueDb.shutdown();
    }

    private void closePollConn()
    {
        closeStatement(removeDeletedBatches);
        closeStatement(selectNextBatch);
        closeStatement(setBatchDeleted);
        closeConnection(pollConn);
        pollConn = null;
    }

    private void closePutConn()
    {
        closeStatement(insertBatch);
        closeConnection(putConn);
        putConn = null;
    }

    /**
     * Uses a short-lived connection of its own, closed in finally, because the constructor calls
     * this before putConn and pollConn exist.
     */
    private void createDatatableIfNeeded() throws SQLException
    {
        PreparedStatement createTableStmt = null;
        Connection conn = null;

        try
        {
            if (!persistentQueueDb.hasTable( TABLE ))
            {
                conn = persistentQueueDb.getConnection();

                createTableStmt = conn.prepareStatement(CREATE_TABLE);
                createTableStmt.execute();
            }
        }
        finally
        {
            closeStatement( createTableStmt );
            closeConnection( conn );
        }
    }

    private void closeStatement( PreparedStatement statement )
    {
        if ( statement != null )
        {
            try
            {
                statement.close();
            }
            catch ( SQLException e )
            {
                LOGGER.log( Level.FINE, e.getMessage(), e );
            }
        }
    }

    private void closeConnection(Connection connection)
    {
        if (connection != null)
        {
            try
            {
               connection.close();
            }
            catch ( SQLException e )
            {
                assert e != null;
            }
        }
    }

    /**
     * Only an empty queue takes the new index as its head; otherwise the head stays on the older
     * rows still waiting.
     */
    private synchronized void updateIndices( long index )
    {
        if ( firstIndex == NO_INDEX )
        {
            firstIndex = index;
        }
    }

    /**
     * The pre-increment reserves and returns the next index in one locked step; e.g. lastIndex 5
     * hands out 6 and leaves lastIndex at 6.
     */
    private synchronized long getIndex()
    {
        return ++lastIndex;
    }

    /**
     * Only the newest reservation can be given back: with lastIndex 7, a failed put of 7 lowers it
     * to 6, but if another put has since taken 8, a failed 7 leaves it at 8.
     */
    private synchronized void releaseIndex( long index )
    {
        if ( lastIndex == index )
            lastIndex--;
    }

    private synchronized long getFirstIndex()
    {
        return firstIndex;
    }

    /**
     * A queue emptied this way returns to the NO_INDEX marker, so the next put's updateIndices
     * sets a new head; e.g. firstIndex 9 and lastIndex 12 gives 10, while 9 and 9 gives NO_INDEX.
     */
    private synchronized void incFirstIndex() {

        if ( firstIndex < lastIndex )
            firstIndex++;
        else
        {
            // caught up with the tail
            firstIndex = NO_INDEX;
        }
    }
}
