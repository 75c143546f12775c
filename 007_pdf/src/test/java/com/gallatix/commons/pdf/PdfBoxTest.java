/*
 * Checks that PdfBox returns exactly what its constructor was given and that BoxSides.ALL reports
 * all four sides as drawn.
 */
package com.gallatix.commons.pdf;

import com.gallatix.commons.convertion.PageUnit;

import java.awt.Color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import org.junit.Test;

public class PdfBoxTest {
	
	@Test
	public void checkGetters() throws Exception {
		Coordinate origin = new Coordinate();
		// With PageUnit.POINT the size and line width are expected back unchanged.
		PdfBox box = new PdfBox(origin, 10, 20, BoxSides.ALL, 0.2f, Color.BLACK, Color.WHITE, PageUnit.POINT);
		// The origin is compared with equals, so an equal Coordinate passes as well as the same
		// instance.
		assertEquals(origin, box.getOrigin());
		assertEquals(Float.floatToIntBits(10f), Float.floatToIntBits(box.getWidth()));
		assertEquals(Float.floatToIntBits(20f), Float.floatToIntBits(box.getHeight()));
		assertEquals(Float.floatToIntBits(0.2f), Float.floatToIntBits(box.getLineSize()));
		assertEquals(Color.BLACK, box.getLineColor());
		assertEquals(Color.WHITE, box.getBackgroundColor());
		assertTrue(box.getSides().drawBottom());
		assertTrue(box.getSides().drawLeft());
		assertTrue(box.getSides().drawRight());
		assertTrue(box.getSides().drawTop());
	}
	
}
