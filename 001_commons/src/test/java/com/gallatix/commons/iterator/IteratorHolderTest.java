/*
 * Unit tests for IteratorHolder, which pairs a list with a "more available" flag and a numeric id,
 * and iterates over that list. Before each test a new six-string list is built. Each test then
 * wraps that list in its own holder with id 1234. So clearing or resetting a holder in one test
 * cannot change what the next test sees.
 */
package com.gallatix.commons.iterator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class IteratorHolderTest {
  private List<String> list;


  public IteratorHolderTest() {
    super();
  }


  @Before
  public void before() throws Exception {
    // ArrayList keeps insertion order, and the next() assertions in checkDefault rely on that
    // order ("one", "two", "three").
    list = new ArrayList<String>();
    list.add("one");
    list.add("two");
    list.add("three");
    list.add("four");
    list.add("five");
    list.add("six");
  }


  @Test
  public void checkDefault() throws Exception {
    IteratorHolder<String> holder = new IteratorHolder<String>(list, true,
        1234L);

    // Check filled status
    Assert.assertEquals(1234L, holder.getId());
    Assert.assertTrue(holder.isMoreAvailable());

    // Check Iterator
    Assert.assertTrue(holder.hasNext());
    Assert.assertFalse(holder.getList().isEmpty());
    Assert.assertEquals("one", holder.next());
    Assert.assertEquals("two", holder.next());
    Assert.assertEquals("three", holder.next());

    // Check list
    Assert.assertEquals(list, holder.getList());
  }


  @Test
  public void checkRemove() throws Exception {
    IteratorHolder<String> holder = new IteratorHolder<String>(list, true,
        1234L);

    try {
      // remove() is expected to throw UnsupportedOperationException, and the exception must carry
      // neither a message nor a cause.
      holder.remove();
      Assert.fail("IteratorHolder does not support the remove method");
    } catch (UnsupportedOperationException e) {
      Assert.assertNull(e.getCause());
      Assert.assertNull(e.getMessage());
    }
  }


  @Test
  public void checkClear() throws Exception {
    IteratorHolder<String> holder = new IteratorHolder<String>(list, true,
        1234L);

    // Check filled status
    Assert.assertEquals(1234L, holder.getId());
    Assert.assertTrue(holder.isMoreAvailable());

    // Check Iterator
    Assert.assertTrue(holder.hasNext());

    // clear
    holder.clear();

    // Check cleared
    Assert.assertFalse(holder.isMoreAvailable());
    // clear() resets more than the contents: the flag, hasNext() and getList() must all report
    // empty afterwards.
    Assert.assertFalse(holder.hasNext());
    Assert.assertTrue(holder.getList().isEmpty());
    Assert.assertTrue(holder.getList().isEmpty());
  }


  @Test
  public void checkSetters() throws Exception {
    IteratorHolder<String> holder = new IteratorHolder<String>(list, false,
        1234L);

    // This holder starts with the flag false. After clear(), setList() and setMoreAvailable() must
    // restore both list and flag, and the id must survive clear().
    holder.clear();
    Assert.assertFalse(holder.isMoreAvailable());

    holder.setList(list);
    holder.setMoreAvailable(true);
    Assert.assertEquals(1234L, holder.getId());
    Assert.assertTrue(holder.isMoreAvailable());
    Assert.assertTrue(holder.hasNext());
  }


  @Test
  public void checkNextWithoutHasNext() throws Exception {
    IteratorHolder<String> holder = new IteratorHolder<String>(list, true, 1234L);
    // next() must return the first element without a prior hasNext() call.
    Assert.assertEquals("one", holder.next());
  }
}
