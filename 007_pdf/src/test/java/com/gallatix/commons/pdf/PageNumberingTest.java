/*
 * Tests for PageNumbering, which turns a page number into text in a chosen style (decimal by
 * default, Roman or single letters in either case) and draws it with a PdfFont on a PDFBox content
 * stream, placed from a PdfPageDef. The format tests call getPageNumber directly and check the
 * exact exception messages for values outside each style's range. The placement tests draw a
 * number on A4, read it back through numberStart, and require the text's midpoint to lie halfway
 * between the margins of the physical page, even when a gutter makes those margins differ from
 * page to page.
 */
package com.gallatix.commons.pdf;

import com.gallatix.commons.convertion.PageUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import org.junit.Test;

public class PageNumberingTest {
	
	@Test
	public void checkDefault() throws Exception {
		PdfFont font = new PdfFont(PDType1Font.HELVETICA, 10);
		PageNumbering pn = new PageNumbering(font);
		assertNotNull(pn);
		// getPageNumber returns only the numeral; the "-- {0} --" wrapping measured later appears
		// only in the drawn text.
		assertEquals("12", pn.getPageNumber(12));	
	}

	@Test
	public void checkZeroOrNegative() throws Exception {
		PdfFont font = new PdfFont(PDType1Font.HELVETICA, 10);
		PageNumbering pn = new PageNumbering(font);
		try {
			// Zero and negatives are refused with a NumberFormatException carrying one fixed
			// message.
			pn.getPageNumber(0);
			fail();
		} catch (NumberFormatException nfe) {
			assertEquals("Page numbers cannot be 0 or negative", nfe.getMessage());
		}

		try {
			pn.getPageNumber(-10);
			fail();
		} catch (NumberFormatException nfe) {
			assertEquals("Page numbers cannot be 0 or negative", nfe.getMessage());
		}
		// A valid call after the failures still works, so a rejected value leaves no state behind.
		assertEquals("1", pn.getPageNumber(1));	// Prove change back to valid
	}

	@Test
	public void checkRomanLower() throws Exception {
		PdfFont font = new PdfFont(PDType1Font.HELVETICA, 10);
		PageNumbering pn = new PageNumbering(font, TextAlignment.CENTRED, NumberType.ROMAN_LC, "-- {0} --", true);
		assertNotNull(pn);
		assertEquals("xii", pn.getPageNumber(12));	
	}

	@Test
	public void checkRomanOutOfRange() throws Exception {
		PdfFont font = new PdfFont(PDType1Font.HELVETICA, 10);
		PageNumbering pn = new PageNumbering(font, TextAlignment.CENTRED, NumberType.ROMAN_LC, "-- {0} --", true);
		try {
			// 5000 is one past the Roman limit; 4999 gives mmmm (4000) + cm (900) + xc (90) + ix
			// (9).
			pn.getPageNumber(5000);
			fail();
		} catch (NumberFormatException nfe) {
			assertEquals("Value of a Roman numeral must be positive and less than or equal to 4999.", nfe.getMessage());
		}
		assertEquals("mmmmcmxcix", pn.getPageNumber(4999));	// Prove change back to valid
	}

	@Test
	public void checkRomanUpper() throws Exception {
		PdfFont font = new PdfFont(PDType1Font.HELVETICA, 10);
		PageNumbering pn = new PageNumbering(font, TextAlignment.CENTRED, NumberType.ROMAN_UC, "-- {0} --", true);
		assertNotNull(pn);
		// 124 is C (100) + XX (20) + IV (4).
		assertEquals("CXXIV", pn.getPageNumber(124));	
	}

	@Test
	public void checkLetterLower() throws Exception {
		PdfFont font = new PdfFont(PDType1Font.HELVETICA, 10);
		PageNumbering pn = new PageNumbering(font, TextAlignment.CENTRED, NumberType.LOWERCASE_CH, "-- {0} --", true);
		assertNotNull(pn);
		// Letter numbering maps 1 to a, so 12 gives the twelfth letter, l; in upper case 2 gives
		// B.
		assertEquals("l", pn.getPageNumber(12));	
	}

	@Test
	public void checkLetterUpper() throws Exception {
		PdfFont font = new PdfFont(PDType1Font.HELVETICA, 10);
		PageNumbering pn = new PageNumbering(font, TextAlignment.CENTRED, NumberType.UPPERCASE_CH, "-- {0} --", true);
		assertNotNull(pn);
		assertEquals("B", pn.getPageNumber(2));	
	}

	@Test
	public void checkLetterOutOfRange() throws Exception {
		PdfFont font = new PdfFont(PDType1Font.HELVETICA, 10);
		PageNumbering pn = new PageNumbering(font, TextAlignment.CENTRED, NumberType.LOWERCASE_CH, "-- {0} --", true);
		assertNotNull(pn);
		// 26 gives z, the last letter allowed, and 27 must fail with the message spelled exactly
		// as asserted.
		assertEquals("z", pn.getPageNumber(26));	
		try {
			pn.getPageNumber(27);
			fail();
		} catch (NumberFormatException nfe) {
			assertEquals("Charater page numbering is limmited to 1 .. 26", nfe.getMessage());
		}
	}

	/**
	 * This test provides no automatic verification of the alignment options.
	 * It only proves that adding page numbers with each alignment does not fail.
	 * @throws Exception
	 */
	@Test
	public void checkAlignement() throws Exception {
		PdfFont font = new PdfFont(PDType1Font.HELVETICA, 10);

		// A4 portriate - standard margins
		PdfPageDef pdef = new PdfPageDef(PDRectangle.A4, 25, 15, 15, 15, 0, 1.5f, PageUnit.MM);

		// Nothing is read back from this page, so only the absence of exceptions is tested.
		PDPage page = new PDPage(PDRectangle.A4);
		PDDocument doc = new PDDocument();
		PDPageContentStream contentStream = new PDPageContentStream(doc, page);

		// Left and right alignment are each drawn with both values of the final constructor flag.
		PageNumbering pn = new PageNumbering(font, TextAlignment.LEFT, NumberType.LOWERCASE_CH, "-- {0} --", true);
		assertNotNull(pn);
		pn.addPageNumber(contentStream, pdef, 1);

		pn = new PageNumbering(font, TextAlignment.LEFT, NumberType.LOWERCASE_CH, "-- {0} --", false);
		assertNotNull(pn);
		pn.addPageNumber(contentStream, pdef, 2);

		pn = new PageNumbering(font, TextAlignment.RIGHT, NumberType.LOWERCASE_CH, "-- {0} --", true);
		assertNotNull(pn);
		pn.addPageNumber(contentStream, pdef, 3);

		pn = new PageNumbering(font, TextAlignment.RIGHT, NumberType.LOWERCASE_CH, "-- {0} --", false);
		assertNotNull(pn);
		pn.addPageNumber(contentStream, pdef, 4);


		// The stream is closed before the document that owns it.
		contentStream.close();
		doc.close();
	}

	@Test
	public void checkCentredBetweenMargins() throws Exception {
		PdfFont font = new PdfFont(PDType1Font.HELVETICA, 10);
		// A gutter makes the left and right margins of page 1 differ.
		PdfPageDef pdef = new PdfPageDef(PDRectangle.A4, 25, 15, 15, 15, 5, 1.5f, PageUnit.MM);
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage(PDRectangle.A4);
		// The page must belong to the document, or the text stripper would find no text on it.
		doc.addPage(page);
		PDPageContentStream contentStream = new PDPageContentStream(doc, page);
		new PageNumbering(font).addPageNumber(contentStream, pdef, 1);
		// Closing the stream writes its content to the page before the text is extracted.
		contentStream.close();
		float start = numberStart(doc);
		doc.close();

		float len = font.getStringLength("-- 1 --");
		// The 5 mm gutter gives page 1 a 20 mm left margin and a 175 mm printing width, so the
		// midpoint must be at 20 + 87.5 = 107.5 mm rather than at the paper centre of 105 mm,
		// within 0.01 pt.
		assertEquals(pdef.getMarginLeft(1) + (pdef.getPrintingWidth() / 2), start + (len / 2), 0.01f);
	}

	@Test
	public void checkGutterFollowsPhysicalPage() throws Exception {
		PdfFont font = new PdfFont(PDType1Font.HELVETICA, 10);
		PdfPageDef pdef = new PdfPageDef(PDRectangle.A4, 25, 15, 15, 15, 8, 1.5f, PageUnit.MM);
		// Physical page 2 prints "1".
		PdfDocument pdf = new PdfDocument(pdef, null, new PageNumbering(font), 1);
		// The assertion uses page 2's margins: with the 8 mm gutter these are 15 mm and 187 mm, a
		// midpoint of 101 mm, whereas page 1 would give (23 + 195) / 2 = 109 mm, so a wrong page
		// is caught.
		pdf.newPage();
		// Only the current content stream is closed here, before text extraction; the whole
		// PdfDocument is closed after reading.
		pdf.getContentStream().close();
		float start = numberStart(pdf.getDocument());
		pdf.close();

		float len = font.getStringLength("-- 1 --");
		assertEquals((pdef.getMarginLeft(2) + pdef.getMarginRight(2)) / 2, start + (len / 2), 0.01f);
	}

	/**
	 * @return the x where the first text of the document starts
	 */
	private static float numberStart(PDDocument doc) throws Exception {
		// The list lets the anonymous stripper hand results out, since it may only capture
		// effectively final locals; writeString is called for each text run, and the first glyph's
		// direction-adjusted x is kept. With no text, starts.get(0) throws
		// IndexOutOfBoundsException.
		final List<Float> starts = new ArrayList<>();
		PDFTextStripper stripper = new PDFTextStripper() {
			@Override
			protected void writeString(String text, List<TextPosition> positions) {
				starts.add(positions.get(0).getXDirAdj());
			}
		};
		stripper.getText(doc);
		return starts.get(0);
	}
}
