/*
 * Unit tests for PdfTable check its state after each constructor, that setters round-trip caption,
 * caption font, alignment and both row background colours, and that a header and body rows can be
 * attached. Rows are built from three shared cell objects, first set as a list and then extended
 * by one more, after which the row count and width are checked.
 */
package com.gallatix.commons.pdf;

import com.gallatix.commons.convertion.PageUnit;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PdfTableTest {
    @Test
    public void checkDefaultCtor() throws Exception {
        PdfTable table = new PdfTable();
        assertNull(table.getCaption());
        assertNull(table.getCaptionFont());
        assertNull(table.getTableHeader());
        assertNull(table.getOddRowBackground());
        assertNull(table.getEvenRowBackground());
        assertTrue(table.getTableRows().isEmpty());
        // A table with no header and no rows is expected to report zero width; the 0.2 tolerance
        // only absorbs float rounding.
        assertEquals(0f, table.getWidth(), 0.2f);
        assertEquals(TextAlignment.LEFT, table.getAlign());
    }

    @Test
    public void checkParamCtor() throws Exception {
        // Argument order is caption font, caption text, alignment, as the assertions below show;
        // header and row backgrounds stay unset.
        PdfTable table = new PdfTable("cFnt", "Test Table", TextAlignment.CENTRED);
        assertEquals("Test Table", table.getCaption());
        assertEquals("cFnt", table.getCaptionFont());
        assertEquals(TextAlignment.CENTRED, table.getAlign());
        assertNull(table.getTableHeader());
        assertNull(table.getOddRowBackground());
        assertNull(table.getEvenRowBackground());
        assertTrue(table.getTableRows().isEmpty());
        assertEquals(0f, table.getWidth(), 0.2f);
    }

    @Test
    public void checkSetters() throws Exception {
        PdfTable table = new PdfTable();
        table.setCaption("Test Table");
        table.setCaptionFont("cFnt");
        table.setAlign(TextAlignment.RIGHT);
        table.setOddRowBackground(Color.LIGHT_GRAY);
        table.setEvenRowBackground(Color.GRAY);
        assertEquals("Test Table", table.getCaption());
        assertEquals("cFnt", table.getCaptionFont());
        assertEquals(TextAlignment.RIGHT, table.getAlign());
        assertEquals(Color.LIGHT_GRAY, table.getOddRowBackground());
        assertEquals(Color.GRAY, table.getEvenRowBackground());
    }

    @Test
    public void checkHeaderAndRows() throws Exception {
        PdfTableRow header = new PdfTableRow();
        PdfFont font = new PdfFont(PDType1Font.HELVETICA_BOLD, 12.0f);
        // Widths 30, 40 and 30 are in millimetres per the last argument; these same three cell
        // objects are reused in the header and in every row.
        PdfTableCell c1 = new PdfTableCell(30f, BoxSides.ALL, Color.BLACK, Color.BLACK, Color.BLACK, 1f,
                font, 1.5f, 2f, PageUnit.MM);
        PdfTableCell c2 = new PdfTableCell(40f, BoxSides.ALL, Color.BLACK, Color.BLACK, Color.BLACK, 1f,
                font, 1.5f, 2f, PageUnit.MM);
        PdfTableCell c3 = new PdfTableCell(30f, BoxSides.ALL, Color.BLACK, Color.BLACK, Color.BLACK, 1f,
                font, 1.5f, 2f, PageUnit.MM);
        header.addTableCell(c1);
        header.addTableCell(c2);
        header.addTableCell(c3);
        PdfTable table = new PdfTable();
        table.setTableHeader(header);
        // assertSame requires the getter to return the very instance passed in.
        assertSame(header, table.getTableHeader());
        List<PdfTableRow> rows = new ArrayList<PdfTableRow>();
        PdfTableRow r1 = new PdfTableRow();
        r1.addTableCell(c1);
        r1.addTableCell(c2);
        r1.addTableCell(c3);
        rows.add(r1);
        PdfTableRow r2 = new PdfTableRow();
        r2.addTableCell(c1);
        r2.addTableCell(c2);
        r2.addTableCell(c3);
        rows.add(r2);
        PdfTableRow r3 = new PdfTableRow();
        r3.addTableCell(c1);
        r3.addTableCell(c2);
        r3.addTableCell(c3);
        rows.add(r3);
        table.setTableRows(rows);
        assertEquals(3, table.getTableRows().size());
        PdfTableRow r4 = new PdfTableRow();
        r4.addTableCell(c1);
        r4.addTableCell(c2);
        r4.addTableCell(c3);
        // Adding one row is expected to extend the rows given to setTableRows, taking the count
        // from three to four.
        table.addTabbleRow(r4);
        assertEquals(4, table.getTableRows().size());
        // Width is read once header and rows are in place; 113 is expected within half a unit.
        assertEquals(113f, table.getWidth(), 0.5f);
    }
}
