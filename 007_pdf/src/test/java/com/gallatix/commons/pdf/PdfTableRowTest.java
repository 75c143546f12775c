/*
 * Tests PdfTableRow, built empty, from a list of PdfTableCell, or from a list plus a background
 * color, checking cell count, height, width and color, and inserting a cell at an index. Rows
 * built from a list use three cells from getCells.
 */
package com.gallatix.commons.pdf;

import com.gallatix.commons.convertion.PageUnit;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.font.PDType1Font;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import org.junit.Test;

public class PdfTableRowTest {

	@Test
	public void checkDefaultCtor() throws Exception {
		PdfTableRow row = new PdfTableRow();
		assertNotNull(row);
		assertTrue(row.getCells().isEmpty());
		// An empty row has zero height and width and no background color.
		assertEquals(0f, row.getHeight(), 0.0001f);
		assertEquals(0f, row.getWidth(), 0.0001f);
		assertNull(row.getBackgoundColor());
	}

	@Test
	public void checkCtorWithList() throws Exception {
		List<PdfTableCell> cells = getCells();

		PdfTableRow row = new PdfTableRow(cells);		
		assertNotNull(row);
		assertFalse(row.getCells().isEmpty());
		assertEquals(3, row.getCells().size());
		assertEquals(14.5f, row.getHeight(), 0.0001f);
		// 113.4 pt is 40 mm, the widest cell, not the 100 mm sum of all three cell widths.
		assertEquals(113.4f, row.getWidth(), 0.1f);
		assertNull(row.getBackgoundColor());

		row.setBackgoundColor(Color.LIGHT_GRAY);
		assertEquals(Color.LIGHT_GRAY, row.getBackgoundColor());
		// Setting a background leaves the width unchanged.
		assertEquals(113.4f, row.getWidth(), 0.1f);
	}

	@Test
	public void checkCtorWithListAndColor() throws Exception {
		List<PdfTableCell> cells = getCells();

		PdfTableRow row = new PdfTableRow(cells, Color.LIGHT_GRAY);		
		assertNotNull(row);
		assertFalse(row.getCells().isEmpty());
		assertEquals(3, row.getCells().size());
		assertEquals(14.5f, row.getHeight(), 0.0001f);
		assertEquals(113.4f, row.getWidth(), 0.1f);
		assertEquals(Color.LIGHT_GRAY, row.getBackgoundColor());
	}

	@Test
	public void checkInsertCell() throws Exception {
		List<PdfTableCell> cells = getCells();

		PdfTableRow row = new PdfTableRow(cells);		
		assertNotNull(row);
		assertFalse(row.getCells().isEmpty());
		assertEquals(3, row.getCells().size());

		PdfFont font = new PdfFont(PDType1Font.HELVETICA, 10);
		PdfTableCell cell = new PdfTableCell(10, BoxSides.NONE, 0, font, PageUnit.MM);
		// Inserting at index 1 grows the row from three cells to four.
		row.insertTableCell(1, cell);
		assertEquals(4, row.getCells().size());
	}
	
	/**
	 * Each call builds a new list of three borderless Helvetica 10 cells, 30, 40 and 30 mm wide,
	 * each holding left-aligned text.
	 */
	private List<PdfTableCell> getCells() throws Exception {
		PdfFont font = new PdfFont(PDType1Font.HELVETICA, 10);
		List<PdfTableCell> cells = new ArrayList<PdfTableCell>();
		PdfTableCell c1 = new PdfTableCell(30, BoxSides.NONE, 0, font, PageUnit.MM);
		c1.setText("Hallo", TextAlignment.LEFT);
		cells.add(c1);
		
		PdfTableCell c2 = new PdfTableCell(40, BoxSides.NONE, 0, font, PageUnit.MM);
		c2.setText("Hallo", TextAlignment.LEFT);
		cells.add(c2);

		PdfTableCell c3 = new PdfTableCell(30, BoxSides.NONE, 0, font, PageUnit.MM);
		c3.setText("Hallo", TextAlignment.LEFT);
		cells.add(c3);
		return cells;
	}
}
