/*
 * Unit tests for PdfTableCell build cells through three constructor variants and check that a
 * width given in millimetres is reported in points, that height stays zero until text is set, and
 * that text yields a height that varies with font size and the extra float arguments. Other tests
 * set an image, which leaves the height at zero, and set the height directly in the cell's unit,
 * in inches and in points.
 */
package com.gallatix.commons.pdf;

import com.gallatix.commons.convertion.PageUnit;
import com.gallatix.commons.convertion.PageUnitConverter;

import java.awt.Color;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class TableCellTest {

    /**
     * The relative path resolves against the working directory, so the tests expect to run from
     * the module root once test resources are copied into target.
     */
    private static final String WADJET_JPG = "target/test-classes/wadjet_snake.jpg";

    @Test
    public void checkCtor1() throws Exception {
        PdfFont font = new PdfFont(PDType1Font.HELVETICA_BOLD, 10f);
        PdfTableCell tc = new PdfTableCell(40f, BoxSides.NONE, 0f, font, PageUnit.MM);
        assertNotNull(tc);
        tc.setBackgroundColor(Color.LIGHT_GRAY);
        assertEquals(0f, tc.getHeight(), 0.1f);
        // 40 mm passed in is expected back as the converter's point value.
        assertEquals(PageUnitConverter.getInstance().millimetresToPoints(40f), tc.getWidth(), 0.001f);
        tc.setText("Hallo World", TextAlignment.LEFT);
        assertEquals(14.5f, tc.getHeight(), 0.1f);
    }

    @Test
    public void checkCtor2() throws Exception {
        PdfFont font = new PdfFont(PDType1Font.HELVETICA_BOLD, 10f);
        PdfTableCell tc = new PdfTableCell(40f, BoxSides.NONE, Color.BLUE, 0f, font, 1.5f,3f, PageUnit.MM);
        assertNotNull(tc);
        assertEquals(0f, tc.getHeight(), 0.1f);
        assertEquals(PageUnitConverter.getInstance().millimetresToPoints(40f), tc.getWidth(), 0.001f);
        tc.setText("Hallo World", TextAlignment.LEFT);
        // Same font and text as checkCtor1, but the extra floats 1.5 and 3 raise the expected
        // height from 14.5 to 18.
        assertEquals(18f, tc.getHeight(), 0.1f);
    }

    @Test
    public void checkCtor3() throws Exception {
        PdfFont font = new PdfFont(PDType1Font.HELVETICA_BOLD, 12f);
        PdfTableCell tc = new PdfTableCell(40f, BoxSides.ALL, Color.WHITE, Color.BLUE, Color.GRAY,
            2f, font,1.5f, 2f, PageUnit.MM);
        assertNotNull(tc);
        assertEquals(0f, tc.getHeight(), 0.1f);
        assertEquals(PageUnitConverter.getInstance().millimetresToPoints(40f), tc.getWidth(), 0.001f);
        tc.setText("Hallo World", TextAlignment.LEFT);
        assertEquals(20f, tc.getHeight(), 0.1f);
    }

    @Test
    public void checkWithImage() throws Exception {
        PdfFont font = new PdfFont(PDType1Font.HELVETICA_BOLD, 10f);
        PdfTableCell tc = new PdfTableCell(40f, BoxSides.ALL, 0f, font, PageUnit.MM);
        assertNotNull(tc);
        assertEquals(0f, tc.getHeight(), 0.1f);
        // try-with-resources closes the document the image is created against.
        try (PDDocument doc = new PDDocument()) {
            PDImageXObject pdImage = PDImageXObject.createFromFile(WADJET_JPG, doc);
            tc.setImage(pdImage);
            assertEquals(0f, tc.getHeight(), 0.1f);
        }
    }

    @Test
    public void checkSetHeight() throws Exception {
        PageUnitConverter conv = PageUnitConverter.getInstance();
        PdfFont font = new PdfFont(PDType1Font.HELVETICA_BOLD, 10f);
        PdfTableCell tc = new PdfTableCell(40f, BoxSides.NONE, 0f, font, PageUnit.MM);
        assertNotNull(tc);
        assertEquals(0f, tc.getHeight(), 0.1f);
        // With no unit given, the value is taken in the cell's own unit, millimetres here, and
        // reported in points.
        tc.setHeight(24.5f);
        assertEquals(conv.millimetresToPoints(24.5f), tc.getHeight(), 0.1f);
        tc.setHeight(0.6f, PageUnit.INCH);
        assertEquals(conv.inchesToPoints(0.6f), tc.getHeight(), 0.1f);
        tc.setHeight(24.5f, PageUnit.POINT);
        assertEquals(24.5f, tc.getHeight(), 0.1f);
    }
}
