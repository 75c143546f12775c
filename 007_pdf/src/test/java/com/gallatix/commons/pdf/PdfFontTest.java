/*
 * Tests for PdfFont, which pairs a PDFBox font with a size: leading is size times a factor, string
 * length is measured in points, equality covers both font and size, toString has a fixed format,
 * and a null font is rejected.
 */
package com.gallatix.commons.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import org.junit.Test;

public class PdfFontTest {

	@Test
	public void checkTrueType() throws Exception {
		// DejaVuSans.ttf must be on the test classpath.
		PDFont trueType = PDType0Font.load(new PDDocument(), ClassLoader.getSystemClassLoader().getResourceAsStream("DejaVuSans.ttf"));
		PdfFont font = new PdfFont(trueType, 10);
		assertNotNull(font);
		assertEquals(Float.floatToIntBits(10f), Float.floatToIntBits(font.getFontSize()));
		assertEquals(trueType, font.getFont());
		// Leading is 10 × 1.5 = 15.
		assertEquals(Float.floatToIntBits(15f), Float.floatToIntBits(font.getLeading(1.5f)));

		String str = "Hallo World"; // 11 characters
		// Width depends on the font's glyph metrics, so the two fonts give different lengths for
		// the same 11 characters; 0.2 pt of slack is allowed.
		assertEquals(57.8f, font.getStringLength(str), 0.2f);
	}

	@Test
	public void checkStandardFont() throws Exception {
		PdfFont font = new PdfFont(PDType1Font.HELVETICA_BOLD, 12);
		assertNotNull(font);
		assertEquals(Float.floatToIntBits(12f), Float.floatToIntBits(font.getFontSize()));
		assertEquals(PDType1Font.HELVETICA_BOLD, font.getFont());
		// 12 × 1.5 = 18.
		assertEquals(Float.floatToIntBits(18f), Float.floatToIntBits(font.getLeading(1.5f)));

		String str = "Hallo World"; // 11 characters
		assertEquals(66.6f, font.getStringLength(str), 0.2f);
	}
	
	@SuppressWarnings("ObjectEqualsNull")
	@Test
	public void checkEqualsHash() throws Exception {
		PdfFont f1 = new PdfFont(PDType1Font.HELVETICA, 10);
		PdfFont f2 = new PdfFont(PDType1Font.HELVETICA, 10);
		assertEquals(f1.hashCode(), f2.hashCode());
		assertTrue(f1.equals(f2));
		assertTrue(f1.equals(f1));
		assertFalse(f1.equals(null));
		assertFalse(f1.equals("gobbledegook"));
		
		// A different font at the same size, or the same font at another size, must both compare
		// unequal.
		f2 = new PdfFont(PDType1Font.TIMES_ROMAN, 10);
		assertFalse(f1.equals(f2));

		f2 = new PdfFont(PDType1Font.HELVETICA, 12);
		assertFalse(f1.equals(f2));
		
		// toString must match this exact text, including the font's own string form.
		assertEquals("PdfFont [font=PDType1Font Helvetica, fontSize=10.0]", f1.toString());
		
	}
	
	@Test
	public void checkNullFont() throws Exception{
		try{
			new PdfFont(null, 12);
			fail();
		} catch (NullPointerException npe){
			// A null font fails with a NullPointerException. Java 17's helpful NPE messages give it
			// a message, so its message is not checked.
		}
	}
}
