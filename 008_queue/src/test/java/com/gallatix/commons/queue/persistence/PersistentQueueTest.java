/*
 * Tests for PersistentQueue over a Derby Database. They cover a put and poll round trip with and
 * without a serializer, and that deleteTaggedElements after polling leaves the QUEUE table empty.
 * Other tests reopen a queue on the same database after shutdown, put after clear, and poll past a
 * row the serializer cannot read. Each test sets the queue and database fields, and after() clears
 * and shuts down the queue before shutting down the database.
 */
package com.gallatix.commons.queue.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallatix.commons.database.Database;
import com.gallatix.commons.database.derby.DerbyDatabase;
import com.gallatix.commons.queue.MockElementSerializer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PersistentQueueTest {

    /**
     * Set by each test so after() can release it.
     */
    private PersistentQueue<String> persistentQueue;

    private Database database;

    @BeforeClass
    public static void beforeClass() {
        System.setProperty("derby.stream.error.file", "target/derby.log");
    }

    @AfterClass
    public static void afterClass() {
        System.getProperties().remove("derby.stream.error.file");
    }

    @After
    public void after() {
        if (persistentQueue != null) {
            try {
                persistentQueue.clear();
            }
            catch (PersistentQueueException e) {
                //ignore this exception in this test, because the queue is shutdown subsequently
            }
            // The queue is shut down before the database it was built on.
            persistentQueue.shutdown();
        }

        if (database != null) {
            database.shutdown();
        }
    }

    @Test
    public void checkInsertionNotConfidential() throws Exception {
        // An in-memory Derby database, so the row count starts from an empty table.
        database = new DerbyDatabase("memory:/test", false);
        persistentQueue = new PersistentQueue<>(database);

        int numOfItems = 10;

        ArrayList<String> batches = generatePayloads(numOfItems);

        for (String batch : batches) {
            persistentQueue.put(batch);
        }

        ArrayList<String> queueContent = new ArrayList<>();

        String batch;
        // Polls until null, which drains all ten elements.
        while ((batch = persistentQueue.poll()) != null) {
            queueContent.add(batch);
        }

        // All ten come back from poll; the table is counted only after the tagged rows are
        // deleted.
        assertEquals(10, queueContent.size());

        //deleting elements
        persistentQueue.deleteTaggedElements();

        //checking memory database it should be empty!
        assertEquals(0, getRowCount(persistentQueue));
    }

    @Test
    public void testInsertionConfidential() throws Exception {
        // An on-disk database, and getQueuePath is expected to end with its location.
        database = new DerbyDatabase("target/testDb", true);
        persistentQueue = new PersistentQueue<>(database, new MockElementSerializer());
        assertNotNull(persistentQueue);
        assertTrue(persistentQueue.getQueuePath().endsWith("target/testDb"));
        String eventBatch = "Hallo";

        persistentQueue.put(eventBatch);
        String loadedBatch = persistentQueue.poll();

        assertNotNull(loadedBatch);
        assertTrue("Hallo".equals(loadedBatch));

        assertFalse(persistentQueue.isShutdown());

        persistentQueue.shutdown();
        assertTrue(persistentQueue.isShutdown());

        // A second queue on the same database object, after the first was shut down, must still
        // accept a put and return it.
        persistentQueue = new PersistentQueue<>(database, new MockElementSerializer());

        assertNotNull(persistentQueue);

        persistentQueue.put(eventBatch);
        loadedBatch = persistentQueue.poll();

        assertNotNull(loadedBatch);
        assertTrue("Hallo".equals(loadedBatch));

    }

    @Test
    public void checkPutAfterClear() throws Exception {
        database = new DerbyDatabase("memory:/clear", false);
        persistentQueue = new PersistentQueue<>(database, new MockElementSerializer());
        persistentQueue.put("old");
        // Poll returns "new", so the cleared "old" element is gone and the queue stays usable
        // after clear.
        persistentQueue.clear();
        persistentQueue.put("new");
        assertEquals("new", persistentQueue.poll());
    }

    @Test
    public void checkPollSkipsUnreadableRow() throws Exception {
        database = new DerbyDatabase("memory:/unreadable", false);
        // The serializer throws IOException when the stored item is "unreadable", standing for a
        // row that cannot be read back.
        persistentQueue = new PersistentQueue<>(database, new MockElementSerializer() {
            @Override
            public String deserializeItem(byte[] data) throws IOException, ClassNotFoundException {
                String item = super.deserializeItem(data);
                if ("unreadable".equals(item)) {
                    throw new IOException(item);
                }
                return item;
            }
        });
        persistentQueue.put("unreadable");
        persistentQueue.put("next");
        // A row that fails to deserialize makes poll return null, and the next poll returns the
        // following row, so the bad row does not block the queue.
        assertNull(persistentQueue.poll());
        assertEquals("next", persistentQueue.poll());
    }

    private ArrayList<String> generatePayloads(int numberOfBatches) {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < numberOfBatches; i++) {
            result.add("Hallo " + i);
        }

        return result;
    }

    /**
     * Counts rows in QUEUE through the queue's own connection; the result set, statement and
     * connection are closed in reverse order in finally.
     */
    private int getRowCount(PersistentQueue<String> queue) throws Exception {
        int count = 0;
        Connection conn = null;
        PreparedStatement statement = null;
        ResultSet rs = null;

        try {
            conn = queue.getConnection();
            // COUNT(index) counts the rows whose index column is not null.
            statement = conn.prepareStatement("SELECT COUNT(index) FROM QUEUE");
            rs = statement.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
        }
        finally {
            if (rs != null) {
                rs.close();
            }

            if (statement != null) {
                statement.close();
            }

            if (conn != null) {
                conn.close();
            }
        }
        return count;
    }

}
