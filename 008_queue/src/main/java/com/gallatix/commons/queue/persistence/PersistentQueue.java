package com.gallatix.commons.queue.persistence;

import com.gallatix.commons.Constants;
import com.gallatix.commons.Mutex;
import com.gallatix.commons.database.Database;
import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.commons.queue.ElementSerializer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>PersistentQueue</code> class provides a means to persist a message
 * in a file store managed by an embedded database.
 *
 * The serialization of the item from and to a byte array can be provided by the user of this class
 * on construction; otherwise basic Java serialization is used. This allows arbitrarily complex objects
 * to be stored and reconstituted depending on the needs of the application.
 *
 * The <code>PersistentQueue</code> allows publishes (<code>put</code>s) greater than the number
 * for <code>poll</code>s i.e. it is not a bounded queue.
 * There are two index values maintained within the queue, namely:
 *   - first index, the index in the dB where the current end of the queue
 *                  i.e. oldest element, is located. This value is incremented each
 *                  time a poll occurs.
 *   - last index,  the index in the dB where the head of the queue
 *                  i.e. the newest element, is located. This is incremented each time a put
 *                  occurs.
 *
 * Deletes are not propagated directly into the dB: polled elements are tagged as deleted
 * and only periodically removed due to the cost of doing this.
 *
 * @param <T> the type of the item held in the queue.
 *
 */
public class PersistentQueue<T> {

    private static final String TABLE = "QUEUE";
    /**
     * index is the primary key, so inserting an index twice fails. deleted marks polled rows until
     * a purge removes them.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE
          + " (index BIGINT, deleted SMALLINT DEFAULT 0, item BLOB, PRIMARY KEY (index))";

    private static final String SELECT_MAX_SQL = "SELECT MAX(index) FROM " + TABLE;
    private static final String SELECT_MIN_SQL = "SELECT MIN(index) FROM " + TABLE;
    private static final String SELECT_COUNT_SQL = "SELECT COUNT(index) FROM " + TABLE;
    private static final String INSERT_ELEMENT_SQL = "INSERT INTO " + TABLE + "(index,item) VALUES(?,?)";
    /**
     * Reads the single row at one index.
     */
    private static final String SELECT_NEXT_BATCH_SQL = "SELECT index, deleted, item FROM " + TABLE
          + " WHERE index=?";
    private static final String UPDATE_ELEMENT_FOR_DELETE_SQL = "UPDATE " + TABLE + " SET deleted=1"
          + " WHERE index=?";
    private static final String REMOVE_DELETED_ELEMENTS_SQL = "DELETE FROM " + TABLE
          + " WHERE deleted=1";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM " + TABLE;

    /**
     * For firstIndex this means the queue is empty, so poll returns null without a query.
     */
    private static final long NO_INDEX = -1; // indicates not set
    /**
     * A purge runs once more than 250 polls have happened since the last one, i.e. on the 251st.
     */
    private static final long DELETE_THRESHOLD = 250;

    private static final Logger LOGGER = LoggerFactory.getLogger(PersistentQueue.class);

    /**
     * Guards firstIndex and lastIndex. Puts use putConn and polls use pollConn; only index
     * bookkeeping shares this lock.
     */
    private final Mutex idxMutex = new Mutex();

    private Database persistentQueueDb;
    private PreparedStatement insertElement;
    private PreparedStatement selectNextElement;
    private PreparedStatement setElementDeleted;
    private PreparedStatement removeDeletedElements;
    private ElementSerializer<T> serializerEngine;
    private Connection putConn;
    private Connection pollConn;
    private long firstIndex = NO_INDEX;
    private long lastIndex = NO_INDEX;
    // tracks number of elements that have been deleted but not yet flushed to dB
    private long batchDeleteCounter;
    private boolean shutdown;

    /**
     * Creates a persistent queue, using basic Java serialization and deserialization to persist objects.
     *
     * @param database the database used for persistence
     * @throws PersistentQueueException if there was an error creating the persistent queue.
     */
    public PersistentQueue(Database database) throws PersistentQueueException {
        this(database, new DefaultElementSerializer<T>());
    }

    /**
     * Creates a persistent queue, using the provide serializer engine. This allows complex objects to be serialized
     * and deserialized to and from the database.
     *
     * @param database         the database used for persistence
     * @param serializerEngine the engine for serializing objects to and from the database.
     * @throws PersistentQueueException if there was an error creating the persistent
     */
    public PersistentQueue(Database database, ElementSerializer<T> serializerEngine)
          throws PersistentQueueException {
        try {
            this.persistentQueueDb = database;
            // Order matters. The table must exist before statements are prepared, and tagged rows
            // are purged before the indices are read, so MIN and COUNT see only unpolled rows.
            createDatatableIfNeeded();
            createPutConnection();
            createPollConnection();
            deleteTaggedElements();
            initFirstIndex();
            initLastIndex();
        }
        catch (SQLException e) {
            throw new PersistentQueueException(e);
        }
        // Set after initialization, which never uses the serializer.
        this.serializerEngine = serializerEngine;
    }

    /**
     * Serializes the provided item into bytes and writes it to the end of the queue.
     *
     * @param element the element to insert into the queue
     * @throws PersistentQueueException if an exception occurred that can be reported up to the caller.
     */
    public void put(T element) throws PersistentQueueException {
        LOGGER.debug("Persist {}", element);
        // The index is reserved before the insert and is given back if the insert fails and no
        // later put has reserved an index since.
        long index = getIndex();
        try {
            insertElement.setLong(1, index);
            insertElement.setBytes(2, serializerEngine.serializeItem(element));
            insertElement.executeUpdate();
            // Only the first put into an empty queue changes firstIndex; lastIndex was already
            // advanced by getIndex().
            updateIndices(index);
            LOGGER.debug("{} has been persisted at index {}", element, index);
        }
        catch (SQLException | IOException e) {
            LOGGER.error("Failed to put element", e);
            synchronized (idxMutex) {
                if (lastIndex == index) {
                    --lastIndex;
                }
            }
            throw new PersistentQueueException(e);
        }
    }

    /**
     * Attempts to read the current head of the persistent queue from the database and deserialize it. If
     * successful the item is tagged as deleted.
     *
     * No exceptions shall be raised. These are indicative of the serious problems such as:
     *  - unable to deserialise the element
     *  - dB has been corrupted or dB issues
     *
     * @return pulled item from the queue or null if the queue is empty or an error occurred
     */
    public T poll() {
        T element = null;
        ResultSet rs = null;
        long index = getFirstIndex();
        LOGGER.debug("First index in dB is {}", index);
        if (index != NO_INDEX) {
            try {
                selectNextElement.clearParameters();
                selectNextElement.setLong(1, index);
                rs = selectNextElement.executeQuery();
                // If no row exists at firstIndex, null is returned and firstIndex is not advanced.
                if (rs.next()) {
                    byte[] payloadBytes = rs.getBytes(3);
                    // If deserialization throws, the row is not tagged but its index is skipped,
                    // so the next poll reads the following index.
                    element = serializerEngine.deserializeItem(payloadBytes);
                    setElementDeleted.clearParameters();
                    setElementDeleted.setLong(1, index);
                    // The row is only tagged; a later purge removes it.
                    setElementDeleted.execute();
                    incFirstIndex();
                    ++batchDeleteCounter;
                }
            }
            catch (SQLException e) {
                element = null;
                LOGGER.error(I18nTextFactory.getTranslator("com.gallatix.commons.Messages")
                        .translate(Constants.PQ_READ_ERROR), e);
            }
            catch (IOException | ClassNotFoundException e) {
                incFirstIndex();
                LOGGER.error(I18nTextFactory.getTranslator("com.gallatix.commons.Messages")
                        .translate(Constants.PQ_CORRUPTED), e);
            }
            finally {
                closeResultSet(rs);
                // Runs whether or not this poll succeeded.
                if (batchDeleteCounter > DELETE_THRESHOLD) {
                    deleteTaggedElements();
                }
            }
            LOGGER.debug("Returns from queue {}", element);
        }
        return element;
    }

    private long getIndex() {
        synchronized (idxMutex) {
            // Pre-increment: with a stored maximum of 41 the next put uses 42.
            return ++lastIndex;
        }
    }

    /**
     * Queries the dB to retrieve the maximum indexed record as at the point of creation.
     * This value will be incremented as new items are inserted.
     *
     * @throws SQLException if an exception occurs
     */
    private void initLastIndex() throws SQLException {
        synchronized (idxMutex) {
            ResultSet rs = null;
            PreparedStatement selectMaxStatement = null;
            try {
                selectMaxStatement = putConn.prepareStatement(SELECT_MAX_SQL);
                rs = selectMaxStatement.executeQuery();
                // MAX on an empty table yields one row holding SQL NULL. getLong returns 0 for it,
                // so the first put uses index 1.
                if (rs.next()) {
                    lastIndex = rs.getLong(1);
                }
                else {
                    lastIndex = 0;
                }
            }
            finally {
                closeResultSet(rs);
                closeStatement(selectMaxStatement);
            }
            LOGGER.debug("Last index in dB is {}", lastIndex);
        }
    }

    /**
     * Clears all the records from the dB.
     *
     * @throws PersistentQueueException  if there was an error creating the persistent queue.
     */
    public void clear() throws PersistentQueueException {
        // Rows are removed and firstIndex is reset; lastIndex keeps its value.
        try (PreparedStatement deleteAllRecords = putConn.prepareStatement(DELETE_ALL_RECORDS_SQL)) {
            deleteAllRecords.execute();
            synchronized (idxMutex) {
                firstIndex = NO_INDEX;
            }
        }
        catch (SQLException e) {
            throw new PersistentQueueException(e);
        }
    }

    /**
     * A helper methods for returning the path to the queue
     *
     * @return the file name of the queue
     */
    public String getQueuePath() {
        return persistentQueueDb.getLocation();
    }

    /**
     * Returns <code>true</code> if the queue is shutdown, <code>false</code> otherwise
     *
     * @return <code>true</code> if the queue is shutdown, <code>false</code> otherwise
     */
    public boolean isShutdown() {
        return shutdown;
    }

    /**
     * Performs a final cleanup on the dB and closes all connections.
     * No further attempts to persist items to the dB will succeed, nor will reads succeed.
     */
    public void shutdown() {
        // Tagged rows are purged before the connections close. The shut-down state is recorded
        // even if closing throws.
        try {
            deleteTaggedElements();
        }
        finally {
            closeDatabase();
            shutdown = true;
        }
    }

    /**
     * Fetches the head of the queue i.e. the smallest value for index in the dB.
     *
     * @throws PersistentQueueException if there was an error creating the persistent queue.
     */
    private void initFirstIndex() throws PersistentQueueException {
        synchronized (idxMutex) {
            // An empty table means no first index; the first put then sets it. Otherwise the
            // oldest remaining row is used.
            if (getRowCount() == 0) {
                firstIndex = NO_INDEX;
            }
            else {
                try (PreparedStatement statement = putConn.prepareStatement(SELECT_MIN_SQL);
                        ResultSet rs = statement.executeQuery()) {
                    if (rs.next()) {
                        firstIndex = rs.getLong(1);
                    }
                }
                catch (SQLException e) {
                    throw new PersistentQueueException(e);
                }
            }
            LOGGER.debug("First index in table is {}", firstIndex);
        }
    }

    private long getRowCount() throws PersistentQueueException {
        long rowCount = 0;
        try (PreparedStatement statement = putConn.prepareStatement(SELECT_COUNT_SQL);
                ResultSet rs = statement.executeQuery()) {
            if (rs.next()) {
                rowCount = rs.getLong(1);
            }
        }
        catch (SQLException e) {
            throw new PersistentQueueException(e);
        }
        return rowCount;
    }

    private void createPollConnection() throws SQLException {
        pollConn = persistentQueueDb.getConnection();
        // retrieve scenario
        selectNextElement = pollConn.prepareStatement(SELECT_NEXT_BATCH_SQL);
        // delete scenario
        setElementDeleted = pollConn.prepareStatement(UPDATE_ELEMENT_FOR_DELETE_SQL);
        removeDeletedElements = pollConn.prepareStatement(REMOVE_DELETED_ELEMENTS_SQL);
    }

    private void createPutConnection() throws SQLException {
        putConn = persistentQueueDb.getConnection();
        // insert scenario
        insertElement = putConn.prepareStatement(INSERT_ELEMENT_SQL);
    }

    /**
     * The counter is reset even if the purge fails, so a failed purge waits for another 251 polls.
     */
    void deleteTaggedElements() {
        try {
            LOGGER.info("Cleanup queue...");
            removeDeletedElements.execute();
            LOGGER.debug("deleted {} rows", removeDeletedElements.getUpdateCount());
            LOGGER.info("Cleanup completed.");
        }
        catch (SQLException e) {
            LOGGER.error(I18nTextFactory.getTranslator("com.gallatix.commons.Messages")
                    .translate(Constants.PQ_DELETE_ERROR), e);
        }
        finally {
            batchDeleteCounter = 0;
        }
    }

    /**
     * Null is allowed because poll may never have opened a result set.
     */
    private void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            }
            catch (SQLException e) {
                LOGGER.error("Could not close result set", e);
            }
        }
    }

    private void closeDatabase() {
        LOGGER.info("Close queue connections");
        closePollConn();
        closePutConn();
        persistentQueueDb.shutdown();
    }

    private void closePollConn() {
        closeStatement(removeDeletedElements);
        closeStatement(selectNextElement);
        closeStatement(setElementDeleted);
        closeConnection(pollConn);
        pollConn = null;
    }

    private void closePutConn() {
        closeStatement(insertElement);
        closeConnection(putConn);
        putConn = null;
    }

    /**
     * The connection is used only to create the table and is closed straight after.
     */
    private void createDatatableIfNeeded() throws SQLException {
        PreparedStatement createTableStmt = null;
        Connection conn = null;
        try {
            if (persistentQueueDb.hasTable(TABLE)) {
                LOGGER.debug("Data table {} already exists.", TABLE);
            }
            else {
                conn = persistentQueueDb.getConnection();
                createTableStmt = conn.prepareStatement(CREATE_TABLE);
                createTableStmt.execute();
                LOGGER.debug("Data table {} has been created.", TABLE);
            }
        }
        finally {
            closeStatement(createTableStmt);
            closeConnection(conn);
        }
    }

    private void closeStatement(PreparedStatement statement) {
        if (statement != null) {
            try {
                statement.close();
            }
            catch (SQLException e) {
                LOGGER.debug("Error closing statement", e);
            }
        }
    }

    private void closeConnection(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            }
            catch (SQLException e) {
                LOGGER.debug("Error when closing the connection", e);
            }
        }
    }

    /**
     * Takes a snapshot of the dB indices.
     *
     * @param index the index to use to update the indices
     */
    private void updateIndices(long index) {
        synchronized (idxMutex) {
            // Set only when the queue was empty; otherwise it keeps pointing at the oldest row.
            if (firstIndex == NO_INDEX) {
                firstIndex = index;
            }
            LOGGER.debug("Indices: first={}, last={}", firstIndex, lastIndex);
        }
    }

    private long getFirstIndex() {
        synchronized (idxMutex) {
            return firstIndex;
        }
    }

    private void incFirstIndex() {
        synchronized (idxMutex) {
            // Example: with first=5 and last=7, polls move first to 6, then 7, then NO_INDEX. The
            // next put sets first to 8.
            if (firstIndex < lastIndex) {
                ++firstIndex;
            }
            else {
                firstIndex = NO_INDEX;
            }
        }
    }

    /**
     * The means to acquire a connection from the database.
     *
     * @return a connection
     * @throws SQLException if a connection could not be obtained
     */
    Connection getConnection() throws SQLException {
        // The returned connection is not tracked by this queue.
        return persistentQueueDb.getConnection();
    }
}
