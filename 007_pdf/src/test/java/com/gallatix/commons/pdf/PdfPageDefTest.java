/*
 * Tests PdfPageDef, which turns an A4 paper size and millimetre margins into point values.
 * Expected figures come from the shared PageUnitConverter and pass within 0.2 pt. Top and right
 * margins are returned as positions from the bottom-left corner, not as widths. With a gutter,
 * page 1 gets a wider left margin, a 10 mm larger bottom and a 10 mm lower top position, page 2
 * gets a wider right margin, and the getters without a page number keep the base values.
 */
package com.gallatix.commons.pdf;

import com.gallatix.commons.convertion.PageUnit;
import com.gallatix.commons.convertion.PageUnitConverter;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import org.junit.Before;
import org.junit.Test;

public class PdfPageDefTest {

	private PageUnitConverter conv;
	
	@Before
	public void before(){
		// A fresh reference to the converter instance is taken before each test.
		conv = PageUnitConverter.getInstance();
	}
	
	@Test
	public void checkPageNoGutter() throws Exception{
		// A4 portriate - standard margins
		PdfPageDef pdef = new PdfPageDef(PDRectangle.A4, 25, 15, 15, 15, 0, 1.5f, PageUnit.MM);
		assertNotNull(pdef);
		
		// A4 in points is about 595.27 by 841.88.
		assertEquals(595.27f, pdef.getPaperWidth(), 0.1f);
		assertEquals(841.88f, pdef.getPaperHeight(), 0.1f);
		assertEquals(PDRectangle.A4, pdef.getPaperSize());
		
		// Printing width is 210 − 15 − 15 = 180 mm and height is 297 − 25 − 15 = 257 mm.
		float pwide = conv.millimetresToPoints(180);
		float phigh = conv.millimetresToPoints(257);
		assertEquals(pwide, pdef.getPrintingWidth(), 0.2);
		assertEquals(phigh, pdef.getPrintingHeight(), 0.2);
		
		float pts25 = conv.millimetresToPoints(25);
		float pts15 = conv.millimetresToPoints(15);
		assertEquals(pts25, pdef.getMarginBottom(), 0.2f);
		assertEquals(pts25, pdef.getMarginBottom(1), 0.2f);
		assertEquals(pts25, pdef.getMarginBottom(2), 0.2f);
		assertEquals(pts15, pdef.getMarginLeft(), 0.2f);
		assertEquals(pts15, pdef.getMarginLeft(1), 0.2f);
		assertEquals(pts15, pdef.getMarginLeft(2), 0.2f);
		// The top and right values are positions, paper height or width less 15 mm.
		assertEquals(pdef.getPaperHeight() - pts15, pdef.getMarginTop(), 0.2f);
		assertEquals(pdef.getPaperHeight() - pts15, pdef.getMarginTop(1), 0.2f);
		assertEquals(pdef.getPaperHeight() - pts15, pdef.getMarginTop(2), 0.2f);
		assertEquals(pdef.getPaperWidth() - pts15, pdef.getMarginRight(), 0.2f);
		assertEquals(pdef.getPaperWidth() - pts15, pdef.getMarginRight(1), 0.2f);
		assertEquals(pdef.getPaperWidth() - pts15, pdef.getMarginRight(2), 0.2f);
		
		assertEquals(PageUnit.MM, pdef.getUnits());
	}
	
	@Test
	public void checkPageGutter() throws Exception{
		// A4 portriate - standard margins
		PdfPageDef pdef = new PdfPageDef(PDRectangle.A4, 25, 15, 15, 15, 10, 1.5f, PageUnit.MM);
		assertNotNull(pdef);
		
		assertEquals(595.27f, pdef.getPaperWidth(), 0.1f);
		assertEquals(841.88f, pdef.getPaperHeight(), 0.1f);
		assertEquals(PDRectangle.A4, pdef.getPaperSize());
		
		// The gutter narrows the printing width to 210 − 15 − 15 − 10 = 170 mm; printing height
		// stays 257 mm.
		float pwide = conv.millimetresToPoints(170);
		float phigh = conv.millimetresToPoints(257);
		assertEquals(pwide, pdef.getPrintingWidth(), 0.2);
		assertEquals(phigh, pdef.getPrintingHeight(), 0.2);
		
		float pts35 = conv.millimetresToPoints(35);
		float pts25 = conv.millimetresToPoints(25);
		float pts15 = conv.millimetresToPoints(15);
		assertEquals(pts25, pdef.getMarginBottom(), 0.2f);
		// Page 1's bottom becomes 25 + 10 = 35 mm, while page 2 keeps 25 mm.
		assertEquals(pts35, pdef.getMarginBottom(1), 0.2f);
		assertEquals(pts25, pdef.getMarginBottom(2), 0.2f);
		assertEquals(pts15, pdef.getMarginLeft(), 0.2f);
		// The extra 10 mm falls on the left of page 1 and the right of page 2, so the gutter
		// alternates sides by page.
		assertEquals(pts25, pdef.getMarginLeft(1), 0.2f);
		assertEquals(pts15, pdef.getMarginLeft(2), 0.2f);
		assertEquals(pdef.getPaperHeight() - pts15, pdef.getMarginTop(), 0.2f);
		assertEquals(pdef.getPaperHeight() - pts25, pdef.getMarginTop(1), 0.2f);
		assertEquals(pdef.getPaperHeight() - pts15, pdef.getMarginTop(2), 0.2f);
		assertEquals(pdef.getPaperWidth() - pts15, pdef.getMarginRight(), 0.2f);
		assertEquals(pdef.getPaperWidth() - pts15, pdef.getMarginRight(1), 0.2f);
		assertEquals(pdef.getPaperWidth() - pts25, pdef.getMarginRight(2), 0.2f);
		
	}
}
