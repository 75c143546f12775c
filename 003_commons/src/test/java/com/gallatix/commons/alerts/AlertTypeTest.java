/*
 * Checks that AlertType keeps the message pattern and level it is given, and that a null pattern
 * or null level raises a NullPointerException with a fixed text. Two types are equal, with equal
 * hash codes, when both pattern and level match; changing either one breaks equality.
 */
package com.gallatix.commons.alerts;

import com.gallatix.commons.Constants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class AlertTypeTest {

	@Test
	public void checkCtors() throws Exception {
		
		AlertType type = new AlertType(Constants.ERROR_MISSING_PROPERTY_PREFIX, Level.ERROR);
		
		assertEquals(Constants.ERROR_MISSING_PROPERTY_PREFIX, type.getMessagePattern());
		assertEquals(Level.ERROR, type.getLevel());
		
		// Each level is tried in turn, and only the last, INFO, is kept for the toString check.
		type = new AlertType(Constants.ERROR_MISSING_PROPERTY_PREFIX, Level.FATAL);
		assertEquals(Level.FATAL, type.getLevel());
		
		type = new AlertType(Constants.ERROR_MISSING_PROPERTY_PREFIX, Level.WARN);
		assertEquals(Level.WARN, type.getLevel());
		
		type = new AlertType(Constants.ERROR_MISSING_PROPERTY_PREFIX, Level.INFO);
		assertEquals(Level.INFO, type.getLevel());
		
		// toString shows the raw pattern with its placeholder unfilled, followed by the level
		// name.
		assertEquals("AlertType [messagePattern=Missing property: {0}, level=INFO]", type.toString());
	}		
	
	
	@Test
	public void checkBadCtors() throws Exception {
		
		// The exception texts are asserted word for word, so rewording the constructor's null
		// checks breaks this test.
		try {
			new AlertType(Constants.ERROR_MISSING_PROPERTY_PREFIX, null);
			fail("Allowed null threshold leveñ");
		} catch (NullPointerException e) {
			assertEquals("Level cannot be null", e.getMessage());
		}
		
		try {
			new AlertType(null, Level.ERROR);
			fail("Allowed null message pattern");
		} catch (NullPointerException e) {
			assertEquals("Message pattern cannot be null", e.getMessage());
		}
	}
		
	@Test
	public void checkEqualsHash() throws Exception {
		
		AlertType type = new AlertType(Constants.ERROR_MISSING_PROPERTY_PREFIX, Level.ERROR);				
		AlertType type2 = new AlertType(Constants.ERROR_MISSING_PROPERTY_PREFIX, Level.ERROR);
				
		assertTrue(type.equals(type));
		assertTrue(type.equals(type2));
		assertFalse(type.equals(null));
		assertFalse(type.equals("test"));
		// Only equal objects are required to share a hash; no hash inequality is asserted for the
		// differing types.
		assertEquals(type.hashCode(), type2.hashCode());
		
		type2 = new AlertType(Constants.ERROR_ACCESS_DENIED, Level.ERROR);
		assertFalse(type.equals(type2));
		
		type2 = new AlertType(Constants.ERROR_MISSING_PROPERTY_PREFIX, Level.INFO);
		assertFalse(type.equals(type2));
	}
}
