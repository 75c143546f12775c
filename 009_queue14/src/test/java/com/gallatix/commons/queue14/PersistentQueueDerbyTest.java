/*
 * Tests the Derby-backed persistent queue: insertion and index tracking, reopening an on-disk
 * queue, and going on after a failed write or an unreadable row. Most tests use an in-memory
 * database ("memory:") with a fresh name from the static counter, so they don't share tables; the
 * confidential test uses a fixed directory under target. Each test keeps its queue in
 * persistentQueue so tearDown can clear and shut it down. getRowCount queries the QUEUE table
 * directly through the queue's connection to check what is really stored.
 */
package com.gallatix.commons.queue14;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.TestCase;

public class PersistentQueueDerbyTest extends TestCase {

  private static final String FEED_ID = "test";
  /**
   * Static because JUnit 3 creates a new test instance for each test method, and an instance field
   * would restart at 0 and repeat database names.
   */
  private static int counter = 0;
  private PersistentQueueDerby persistentQueue;

  @Override
  public void setUp() throws Exception {
    // Sends Derby's error log to a file under target; it is set before any queue is created in the
    // test.
    System.setProperty("derby.stream.error.file", "target/derby.log");
  }

  @Override
  public void tearDown() throws Exception {
    System.getProperties().remove("derby.stream.error.file");
    if (persistentQueue != null) {
      // A failing clear is ignored so that shutdown is still reached.
      try {
      persistentQueue.clear();
      } catch (final PersistentQueueException e) {
      }
      persistentQueue.shutdown();
    }
  }

  public void testInsertionNotConfidential() throws Exception {

    String recoveryDir = "memory:";

    final String dbName = "test" + (counter++);
    persistentQueue = new PersistentQueueDerby(recoveryDir, dbName);

    final int numOfItems = 10;
    int insertionIndex = 1;

    final ArrayList batches = generatePayloads(numOfItems);

    Iterator iterator = batches.iterator();
    while (iterator.hasNext()) {
      Serializable batch = (Serializable) iterator.next();

      persistentQueue.put(batch);
      // Each put must advance the last index by one, starting at 1 for the first item.
      assertEquals(insertionIndex++, persistentQueue.getLastIndex());
    }

    ArrayList queueContent = new ArrayList();

    Serializable batch;
    // poll returns null once nothing is left, which ends the drain loop.
    while ((batch = persistentQueue.poll()) != null) {
      queueContent.add(batch);
    }

    assertEquals(10, queueContent.size());
    // Polling does not lower the last index: after draining 10 items it is still 10.
    assertEquals(numOfItems, persistentQueue.getLastIndex());

    persistentQueue.deleteTaggedElements();
    // After deleteTaggedElements the table must hold no rows.
    assertEquals(0, getRowCount(persistentQueue));
  }

  public void testInsertionConfidential() throws Exception {

    String recoveryDir = "target";
    String dbName = "testDb";

    persistentQueue = new PersistentQueueDerby(recoveryDir,
                                                  true,
                                                  dbName,
                                                  new DefaultElementSerializer());

    assertNotNull(persistentQueue);
    // With these arguments the path must end with "target/testDb".
    assertTrue(persistentQueue.getQueuePath().endsWith(recoveryDir + "/" + dbName));

    String data = new String("Hallo");

    // Fill persistentQueue
    persistentQueue.put(data);

    assertEquals(1, getRowCount(persistentQueue));

    String loadedData = (String) persistentQueue.poll();
    assertNotNull(loadedData);
    assertTrue(loadedData.equals("Hallo"));

    assertFalse(persistentQueue.isShutdown());
    // Shutting down and reopening with the same directory and name opens the existing on-disk
    // database; the new queue must still accept and return an item.
    persistentQueue.shutdown();

    persistentQueue = new PersistentQueueDerby(recoveryDir,
                                                  true,
                                                  dbName,
                                                  new DefaultElementSerializer());
    assertNotNull(persistentQueue);

    data = new String("Hallo");
    persistentQueue.put(data);

    loadedData = (String) persistentQueue.poll();
    assertNotNull(loadedData);
    assertTrue(loadedData.equals("Hallo"));
  }

  public void testPutAfterFailedPut() throws Exception {
    // FailingSerializer throws on "unwritable", so the second put fails inside serialization.
    persistentQueue = new PersistentQueueDerby("memory:", false, "test" + (counter++), new FailingSerializer());
    persistentQueue.put("first");
    try {
      persistentQueue.put("unwritable");
      fail("The put should fail");
    } catch (final PersistentQueueException e) {
    }
    // A put after a failed put must still work, and the failed item must leave nothing behind: the
    // polls return "first" and then "next".
    persistentQueue.put("next");
    assertEquals("first", persistentQueue.poll());
    assertEquals("next", persistentQueue.poll());
  }

  public void testPutAfterClear() throws Exception {
    persistentQueue = new PersistentQueueDerby("memory:", "test" + (counter++));
    persistentQueue.put("old");
    // After clear, only items put afterwards are returned.
    persistentQueue.clear();
    persistentQueue.put("new");
    assertEquals("new", persistentQueue.poll());
  }

  public void testPollSkipsUnreadableRow() throws Exception {
    persistentQueue = new PersistentQueueDerby("memory:", false, "test" + (counter++), new FailingSerializer());
    persistentQueue.put("unreadable");
    persistentQueue.put("next");
    // The unreadable row makes poll return null instead of throwing, and the next poll moves past
    // it to "next".
    assertNull(persistentQueue.poll());
    assertEquals("next", persistentQueue.poll());
  }

  /**
   * Fails to write "unwritable" and to read "unreadable" back.
   */
  private static class FailingSerializer extends DefaultElementSerializer {
    /**
     * Throws before anything is written when the element equals "unwritable"; every other element
     * goes through the default serializer.
     */
    public byte[] serializeItem(final Serializable element) throws IOException {
      if ("unwritable".equals(element)) {
        throw new IOException("unwritable");
      }
      return super.serializeItem(element);
    }

    /**
     * Deserializes first and then rejects the result if it is "unreadable", so the row is written
     * normally and only reading it fails.
     */
    public Serializable deserializeItem(final byte[] data) throws IOException, ClassNotFoundException {
      final Serializable item = super.deserializeItem(data);
      if ("unreadable".equals(item)) {
        throw new IOException("unreadable");
      }
      return item;
    }
  }

  private ArrayList generatePayloads(final int numberOfBatches) {
    final ArrayList result = new ArrayList();
    for (int i = 0; i < numberOfBatches; i++) {
      // Items are "Hallo 0" through "Hallo n-1".
      result.add(new StringBuffer().append("Hallo ").append(i).toString());
    }
    return result;
  }

  /**
   * Counts the rows with SQL on a connection from the queue, then in finally closes the result
   * set, statement and connection in reverse order, each only if it was opened.
   */
  private int getRowCount(final PersistentQueueDerby persistentQueue) throws Exception {
    int count = 0;
    Connection conn = null;
    PreparedStatement statement = null;
    ResultSet rs = null;

    try {
      conn = persistentQueue.getConnection();
      // COUNT(index) counts rows whose index column is not null.
      statement = conn.prepareStatement("SELECT COUNT(index) FROM QUEUE");
      rs = statement.executeQuery();

      if (rs.next()) {
        count = rs.getInt(1);
      }
    } finally {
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
