/*
 * Unit tests for Coordinate, a mutable pair of float x and y values, covering its empty, value and
 * copy constructors, the setters, relative moves, copying values from another instance, and
 * equals/hashCode. Every float is compared through Float.floatToIntBits, so each check demands
 * identical bits rather than a value within a tolerance.
 */
package com.gallatix.commons.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoordinateTest {
	
	@Test
	public void checkEmptyCtor() throws Exception {
		Coordinate coord = new Coordinate();
		assertNotNull(coord);
		// A bit comparison separates 0.0f from -0.0f, so the empty constructor must leave positive
		// zero.
		assertEquals(Float.floatToIntBits(0F), Float.floatToIntBits(coord.getX()));
		assertEquals(Float.floatToIntBits(0F), Float.floatToIntBits(coord.getY()));
	}
	
	@Test
	public void checkParamCtor() throws Exception {
		Coordinate coord = new Coordinate(2.3F, 4.7F);
		assertNotNull(coord);
		assertEquals(Float.floatToIntBits(2.3F), Float.floatToIntBits(coord.getX()));
		assertEquals(Float.floatToIntBits(4.7F), Float.floatToIntBits(coord.getY()));
	}
	
	@Test
	public void checkCopyCtor() throws Exception {
		Coordinate orig = new Coordinate(2.3F, 4.7F);
		// The copy must carry both values of the source.
		Coordinate coord = new Coordinate(orig);
		assertNotNull(coord);
		assertEquals(Float.floatToIntBits(2.3F), Float.floatToIntBits(coord.getX()));
		assertEquals(Float.floatToIntBits(4.7F), Float.floatToIntBits(coord.getY()));
	}
	
	@Test
	public void checkSetters() throws Exception {
		Coordinate coord = new Coordinate();
		coord.setX(2.3F);
		coord.setY(4.7F);
		assertEquals(Float.floatToIntBits(2.3F), Float.floatToIntBits(coord.getX()));
		assertEquals(Float.floatToIntBits(4.7F), Float.floatToIntBits(coord.getY()));
	}
	
	@Test
	public void checkMove() throws Exception {
		Coordinate coord = new Coordinate(2.3F, 4.7F);
		// Moving by the exact negative of the current value must land on positive zero bits, not
		// on a tiny residue or on -0.0f.
		coord.moveRelativeX(-2.3F);
		assertEquals(Float.floatToIntBits(0F), Float.floatToIntBits(coord.getX()));
		coord.moveRelativeY(-4.7F);
		assertEquals(Float.floatToIntBits(0F), Float.floatToIntBits(coord.getY()));
	}
	
	@Test
	public void checkUpdate() throws Exception {
		Coordinate orig = new Coordinate(2.3F, 4.7F);
		Coordinate coord = new Coordinate();
		// Confirming the zero defaults first makes the later change visible as the effect of
		// updateFrom.
		assertEquals(Float.floatToIntBits(0F), Float.floatToIntBits(coord.getX()));
		assertEquals(Float.floatToIntBits(0F), Float.floatToIntBits(coord.getY()));
		coord.updateFrom(orig);
		assertEquals(Float.floatToIntBits(2.3F), Float.floatToIntBits(coord.getX()));
		assertEquals(Float.floatToIntBits(4.7F), Float.floatToIntBits(coord.getY()));
	}
	
	@SuppressWarnings("ObjectEqualsNull")
	@Test
	public void checkHashEquals() throws Exception {
		Coordinate c1 = new Coordinate(2.3F, 4.7F);
		Coordinate c2 = new Coordinate(2.3F, 4.7F);
		
		// Two separately built coordinates with the same values must hash alike, as equals
		// requires.
		assertEquals(c1.hashCode(), c2.hashCode());
		assertTrue(c1.equals(c2));
		assertTrue(c1.equals(c1));
		assertFalse(c1.equals(null));
		assertFalse(c1.equals("gobbledegook"));
		
		// Changing X alone breaks equality and restoring it brings equality back, so equals
		// compares values; Y is then checked the same way.
		c2.setX(0F);
		assertFalse(c1.equals(c2));

		c2.setX(2.3F);
		assertTrue(c1.equals(c2));

		c2.setY(0F);
		assertFalse(c1.equals(c2));
	}
	
}
