/*
 * Exercises the bounded FIFO buffer through its public calls: the capacity each constructor sets,
 * filling to capacity, draining, overflow and underflow exceptions, clearing, iteration and
 * rejecting null. Each test builds its own buffer, and most fill it through fillBuffer, which adds
 * the same string over and over, so the tests check counts and state, not the order of elements.
 */
package com.gallatix.commons.queue14;

import java.util.Iterator;

import junit.framework.TestCase;

public class BoundedFifoBufferTest extends TestCase {

	public void testDefault() throws Exception {
		BoundedFifoBuffer buffer = new BoundedFifoBuffer();
		// The no-argument constructor is expected to give a capacity of 32.
		assertEquals(32, buffer.maxSize());
	}

	public void testCreation() throws Exception {
		BoundedFifoBuffer buffer = new BoundedFifoBuffer(10);
		assertEquals(10, buffer.maxSize());

		try {
			// Zero and negative sizes must both be refused with IllegalArgumentException; the fail
			// call is reached only if the constructor accepts them.
			buffer = new BoundedFifoBuffer(0);
			fail("Accepted 0 as buffer size");
		} catch (IllegalArgumentException e) {
			assertNotNull(e);
		}

		try {
			buffer = new BoundedFifoBuffer(-2);
			fail("Accepted negative buffer size");
		} catch (IllegalArgumentException e) {
			assertNotNull(e);
		}
	}

	public void testFill() throws Exception {
		BoundedFifoBuffer buffer = new BoundedFifoBuffer(10);
		fillBuffer(buffer, 10);
		assertEquals(10, buffer.size());
		assertTrue(buffer.isFull());
	}

	public void testEmpty() throws Exception {
		BoundedFifoBuffer buffer = new BoundedFifoBuffer(10);
		fillBuffer(buffer, 10);

		for (int i = 0; i < 10; i++) {
			buffer.remove();
		}

		assertTrue(buffer.isEmpty());
		assertEquals(0, buffer.size());
	}

	public void testVerflow() throws Exception {
		BoundedFifoBuffer buffer = new BoundedFifoBuffer(10);

		try {
			// Adding 11 items to a buffer of 10 must throw BufferOverflowException on the eleventh
			// add instead of growing the buffer.
			fillBuffer(buffer, 11);
			fail("Buffer should have overplowed");
		} catch (BufferOverflowException e) {
			assertNotNull(e);
		}
	}

	public void testUnderflow() throws Exception {
		BoundedFifoBuffer buffer = new BoundedFifoBuffer(10);

		assertTrue(buffer.isEmpty());
		try {
			buffer.remove();
			fail("Buffer was empty");
		} catch (BufferUnderflowException e) {
			assertNotNull(e);
		}
	}

	public void testClear() throws Exception {
		BoundedFifoBuffer buffer = new BoundedFifoBuffer(10);
		fillBuffer(buffer, 10);
		assertEquals(10, buffer.size());
		assertTrue(buffer.isFull());
		buffer.clear();
		assertEquals(0, buffer.size());
		assertTrue(buffer.isEmpty());
	}

	public void testIterator() throws Exception {
		BoundedFifoBuffer buffer = new BoundedFifoBuffer(10);
		fillBuffer(buffer, 10);

		int cnt = 0;
		// The iterator must visit exactly the 10 stored items.
		Iterator iter = buffer.iterator();
		while (iter.hasNext()) {
			iter.next();
			cnt++;
		}

		assertEquals(10, cnt);
	}

	public void testNullElement() throws Exception {
		BoundedFifoBuffer buffer = new BoundedFifoBuffer();

		try {
			buffer.add(null);
			fail();
		} catch (NullPointerException e) {
			// The exact message is part of the checked behaviour, so changing that text in the
			// buffer breaks this test.
			assertEquals("Attempted to add null object to buffer", e.getMessage());
		}
	}

	private void fillBuffer(BoundedFifoBuffer buffer, int size) throws Exception {
		for (int i = 0; i < size; i++) {
			buffer.add("Hallo");
		}
	}

}
