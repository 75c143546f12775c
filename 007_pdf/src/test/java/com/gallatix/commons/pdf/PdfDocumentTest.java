/*
 * Builds a multi-page PDF through PdfDocument and checks the result against reference files, once
 * unsigned and once signed, and saves each both to a path and to a stream. Each test creates its
 * own PdfDocument in the shared doc field. The private helpers then write into it in a fixed
 * order: fonts, title page, text styles, images, tables and positioned images, with page-number
 * assertions between the steps. The helpers register fonts by name in addFonts, and every later
 * writeText call looks them up, so addFonts must run first. A separate test checks only where the
 * cursor lands after a borderless full-page image.
 */
package com.gallatix.commons.pdf;

import com.gallatix.commons.convertion.PageUnit;
import com.gallatix.commons.convertion.PageUnitConverter;
import com.gallatix.commons.security.callbacks.SimplePasswordCallbackHandler;
import com.gallatix.commons.security.keys.KeyStoreLoader;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class PdfDocumentTest {

    /**
     * Image inputs are read from the build's test-classes folder, where test resources are copied.
     * WADJET_CP names that same JPEG in the classpath form, which drawImage also accepts.
     */
    private static final String GRAPH_PNG = "target/test-classes/record_activity_graph.png";
    private static final String WADJET_JPG = "target/test-classes/wadjet_snake.jpg";
    private static final String WADJET_CP = "classpath:wadjet_snake.jpg";
    /**
     * Outputs go under target. The MASTER files are reference PDFs: the generated files must match
     * their page count and MDP permission and, for the unsigned path test, their byte length.
     */
    private static final String FINAL_DOC = "target/test.pdf";
    private static final String FINAL_DOC2 = "target/test2.pdf";
    private static final String MASTER_DOC = "target/test-classes/master.pdf";
    private static final String FINAL_DOC_SIGNED = "target/test_signed.pdf";
    private static final String FINAL_DOC2_SIGNED = "target/test2_signed.pdf";
    private static final String MASTER_DOC_SIGNED = "target/test-classes/master_signed.pdf";

    /**
     * One long paragraph is reused for every text block, so each alignment, font and bounded area
     * has several wrapped lines to lay out.
     */
    private static final String text = "Before cardioversion, you may be given a blood-thinning medication such as"
            + " warfarin (Coumadin, Jantoven) for several weeks to reduce the risk of blood clots and stroke. Unless"
            + " the episode of atrial fibrillation lasted less than 48 hours, you'll need to take warfarin for at"
            + " least four weeks after cardioversion to prevent a blood clot from forming even after your heart is back"
            + " in normal rhythm.";

    /**
     * conv is used only to convert 20 mm to points for a cursor check. Each test reassigns doc,
     * and all the private helpers read it.
     */
    private PageUnitConverter conv;
    private PageNumbering pageNumbering;
    private PdfPageDef pageDef;
    private PdfDocument doc;

    /**
     * Runs before each test, so every test starts from a fresh A4 page definition in millimetres
     * and the same centred arabic page numbering in 8 pt Helvetica.
     */
    @Before
    public void before() throws Exception {
        pageDef = new PdfPageDef(
                PDRectangle.A4,
                15, 15, 15, 15,
                5, 1.25f, PageUnit.MM);

        pageNumbering = new PageNumbering(
                new PdfFont(PDType1Font.HELVETICA, 8f),
                TextAlignment.CENTRED,
                NumberType.ARABIC,
                "-- {0} --",
                true
        );

        conv = PageUnitConverter.getInstance();
    }

    @Test
    public void checkCreatePdf() throws Exception {
        // There is no signature, so the saved file can be compared by byte length with the
        // unsigned master. Most changes to layout, fonts or content alter that length and fail the
        // test.
        doc = new PdfDocument(pageDef, null, pageNumbering, 2);
        buildDocument();
        doc.save(FINAL_DOC);
        doc.close();

        File masterDoc = new File(MASTER_DOC);
        File finalDoc = new File(FINAL_DOC);

        PDDocument document = PDDocument.load(masterDoc);
        // The generated page count is read through doc after close and must equal the master's.
        Assert.assertEquals(document.getPages().getCount(), doc.getDocument().getPages().getCount());
        Assert.assertEquals(masterDoc.length(), finalDoc.length());
        Assert.assertEquals(PdfSignature.getMDPPermission(doc.getDocument()), PdfSignature.getMDPPermission(document));

        document.close();
    }

    @Test
    public void checkCreateSignedPdf() throws Exception {
        // The key store is loaded from the classpath and opened with the same password that
        // unlocks the key entry named test.
        SimplePasswordCallbackHandler spch = new SimplePasswordCallbackHandler();
        spch.setPassword("test-password");

        KeyStoreLoader loader = new KeyStoreLoader("classpath:test.jks", spch);
        PrivateKey privateKey = (PrivateKey) loader.getKeyStore().getKey("test", "test-password".toCharArray());
        // Passing a signature to the constructor is the only difference from the unsigned test,
        // and the saved result is expected to carry MDP permission 2, both in doc and in the
        // signed master.
        PdfSignature signature = new PdfSignature(privateKey, "Example Labs", "Test Signing");

        doc = new PdfDocument(pageDef, signature, pageNumbering, 2);
        buildDocument();
        doc.save(FINAL_DOC_SIGNED);
        doc.close();

        Assert.assertEquals(2L, PdfSignature.getMDPPermission(doc.getDocument()));

        File masterDoc = new File(MASTER_DOC_SIGNED);
        PDDocument document = PDDocument.load(masterDoc);
        Assert.assertEquals(document.getPages().getCount(), doc.getDocument().getPages().getCount());
        Assert.assertEquals(PdfSignature.getMDPPermission(doc.getDocument()), PdfSignature.getMDPPermission(document));
        Assert.assertEquals(2L, PdfSignature.getMDPPermission(document));

        document.close();
    }

    @Test
    public void checkCreatePdfToStream() throws Exception {
        doc = new PdfDocument(pageDef, null, pageNumbering, 2);
        buildDocument();

        // The test owns fos and closes it after doc.close. Unlike the path-based test, only page
        // count and MDP permission are compared, not length.
        FileOutputStream fos = new FileOutputStream(FINAL_DOC2);
        doc.save(fos);
        doc.close();
        fos.close();

        File masterDoc = new File(MASTER_DOC);

        PDDocument document = PDDocument.load(masterDoc);
        Assert.assertEquals(document.getPages().getCount(), doc.getDocument().getPages().getCount());
        Assert.assertEquals(PdfSignature.getMDPPermission(doc.getDocument()), PdfSignature.getMDPPermission(document));

        document.close();
    }

    @Test
    public void checkCreateSignedPdfToStream() throws Exception {
        SimplePasswordCallbackHandler spch = new SimplePasswordCallbackHandler();
        spch.setPassword("test-password");

        KeyStoreLoader loader = new KeyStoreLoader("classpath:test.jks", spch);
        PrivateKey privateKey = (PrivateKey) loader.getKeyStore().getKey("test", "test-password".toCharArray());
        PdfSignature signature = new PdfSignature(privateKey, "Example Labs", "Test Signing");

        doc = new PdfDocument(pageDef, signature, pageNumbering, 2);
        buildDocument();

        FileOutputStream fos = new FileOutputStream(FINAL_DOC2_SIGNED);
        doc.save(fos);
        doc.close();
        fos.close();

        Assert.assertEquals(2L, PdfSignature.getMDPPermission(doc.getDocument()));

        File masterDoc = new File(MASTER_DOC_SIGNED);
        PDDocument document = PDDocument.load(masterDoc);
        Assert.assertEquals(document.getPages().getCount(), doc.getDocument().getPages().getCount());
        Assert.assertEquals(PdfSignature.getMDPPermission(doc.getDocument()), PdfSignature.getMDPPermission(document));
        Assert.assertEquals(2L, PdfSignature.getMDPPermission(document));

        document.close();
    }

    @Test
    public void checkFillPageWithoutBorder() throws Exception {
        // This document has no signature and no page numbering and is never saved. Only the cursor
        // state after drawing is checked.
        doc = new PdfDocument(pageDef, null, null, 0);
        doc.drawImageFillPage(WADJET_JPG, false, Color.BLACK, 1.5f);
        // Without a border the image starts on the margins, and the cursor is left on its origin.
        Assert.assertEquals(new Coordinate(pageDef.getMarginLeft(1), pageDef.getMarginBottom()), doc.getCurrentPosition());
        doc.close();
    }

    /**
     * Writes the 21-page test document. The page-number assertions after each block fix how many
     * pages that block may span, so a layout change that pushes content onto another page breaks
     * them.
     */
    private void buildDocument() throws Exception {
        addFonts();
        titlePage();

        // The first page plus the page created inside titlePage make two pages.
        Assert.assertEquals(2L, doc.getCurrentPageNum());

        doc.newPage();

        // Right after newPage the cursor sits at x = 20 mm. getCurrentPosition reports this in
        // points (about 56.7) and getCursorPosition in the page definition's millimetres.
        Assert.assertEquals(conv.millimetresToPoints(20f), doc.getCurrentPosition().getX(), 0.1f);
        Assert.assertEquals(20f, doc.getCursorPosition().getX(), 0.1f);

        textStyles();

        Assert.assertEquals(3L, doc.getCurrentPageNum());

        // Pages 4 to 6 are created after the switch to landscape, and pages 7 onward after the
        // switch back to portrait.
        doc.setOrientationLandscape();

        doc.newPage();
        textStyles();

        Assert.assertEquals(4L, doc.getCurrentPageNum());

        doc.newPage();
        // Images are drawn fit-to-page and fill-page, with and without a border, one per page. The
        // last two arguments are the caption text and the registered font name used for it, with
        // null for no caption.
        doc.drawImageFitToPage(GRAPH_PNG, true, Color.BLACK, 0.5f, "Notary Activity", "caption");

        Assert.assertEquals(5L, doc.getCurrentPageNum());

        doc.newPage();
        doc.drawImageFillPage(GRAPH_PNG, true, Color.BLACK, 0.5f);

        Assert.assertEquals(6L, doc.getCurrentPageNum());

        doc.setOrientationPortrait();

        doc.newPage();
        doc.drawImageFillPage(WADJET_JPG, true, Color.BLACK, 1.5f);

        Assert.assertEquals(7L, doc.getCurrentPageNum());

        doc.newPage();
        doc.drawImageFillPage(WADJET_JPG, false, Color.BLACK, 1.5f);

        Assert.assertEquals(8L, doc.getCurrentPageNum());

        doc.newPage();
        doc.drawImageFitToPage(WADJET_JPG, true, Color.BLACK, 1.5f, null, null);

        Assert.assertEquals(9L, doc.getCurrentPageNum());

        doc.newPage();
        doc.drawImageFitToPage(WADJET_JPG, false, Color.BLACK, 1.5f, null, null);

        Assert.assertEquals(10L, doc.getCurrentPageNum());

        doc.newPage();

        // Two 25 × 35 images stand side by side at y = 255. The second starts at x = 65, leaving a
        // gap of 65 − (20 + 25) = 20. The same origin object is mutated and passed again.
        float x = 20, y = 255f, wide = 25, high = 35;
        Coordinate origin = new Coordinate(x, y);
        doc.drawImage(origin, ImageAlign.CURSOR_POS, wide, high, WADJET_CP, true, Color.BLUE, 1.5f, "Wadjet", "caption");

        origin.setX(65);
        doc.drawImage(origin, ImageAlign.CURSOR_POS, wide, high, WADJET_CP, false, Color.BLUE, 1.5f, "Wadjet", "caption");

        origin.setX(30);
        origin.setY(60);

        // This text is confined to a 120 × 100 mm box with origin (30, 60). The next writeText
        // passes null bounds and flows from the position set by moveTo instead.
        TextBounds bounds = new TextBounds(origin, 120, 100, PageUnit.MM);
        doc.writeText(text, "p", TextAlignment.LEFT, Color.BLACK, 1.5f, bounds);
        doc.moveTo(15, 30);
        doc.writeText(text, "p", TextAlignment.LEFT, Color.BLACK, 1.5f, null);

        imageCentredWithText();

        // The text from page 11 and the writing in imageCentredWithText spill onto page 12.
        Assert.assertEquals(12L, doc.getCurrentPageNum());

        // The printable width is split into three equal columns. createCell builds cells in
        // points, so this width is taken as points.
        float cellWidth = pageDef.getPrintingWidth() / 3;
        drawTables(cellWidth);

        // The tables started on page 12 overflow onto three more pages.
        Assert.assertEquals(15L, doc.getCurrentPageNum());

        doc.setOrientationLandscape();

        doc.newPage();

        // In landscape the width across the page is taken from the page definition's printable
        // height, again split into three columns.
        cellWidth = pageDef.getPrintingHeight() / 3;
        drawTables(cellWidth);

        // The landscape tables start on page 16 and run to page 19.
        Assert.assertEquals(19L, doc.getCurrentPageNum());

        doc.setOrientationPortrait();

        doc.newPage();
        imageWithPositioning();

        Assert.assertEquals(20L, doc.getCurrentPageNum());

        doc.setOrientationLandscape();

        doc.newPage();
        imageWithPositioning();

        Assert.assertEquals(21L, doc.getCurrentPageNum());
    }

    /**
     * Draws the same table sets in either orientation. Downward moves in millimetres leave
     * different amounts of room before each table, and the page assertions in buildDocument show
     * that the tables split across pages.
     */
    private void drawTables(float cellWidth) throws Exception {
        BoxSides fbs = new BoxSides(true, true, false, false);
        BoxSides lbs = new BoxSides(true, true, true, false);
        BoxSides lfbs = new BoxSides(true, true, false, true);
        BoxSides llbs = BoxSides.ALL;
        PdfFont bold = doc.getFont("b");
        PdfFont normal = doc.getFont("p");

        // The JPEG is made into an image object of doc's underlying document, so it can serve as a
        // cell background in this document.
        PDImageXObject pdImage = PDImageXObject.createFromFile(WADJET_JPG, doc.getDocument());

        PdfTable tableWa = prepareTable(cellWidth, fbs, lbs, lfbs, llbs, bold, normal, true, pdImage);
        // Only tableWa gets alternating row shading, and it is drawn several times at different
        // heights.
        tableWa.setEvenRowBackground(Color.CYAN);
        tableWa.setOddRowBackground(Color.GREEN);

        // A negative y moves the cursor down the page. The distances differ by orientation because
        // a landscape A4 page is shorter: 210 mm against 297 mm.
        if (doc.isLandscape()) {
            doc.drawTable(tableWa, true);
            doc.moveRelative(0, -170, PageUnit.MM);
        } else {
            doc.moveRelative(0, -260, PageUnit.MM);
        }

        doc.drawTable(tableWa, true);

        if (doc.isLandscape()) {
            doc.moveRelative(0, -35, PageUnit.MM);
            doc.drawTable(tableWa, true);
            doc.moveRelative(0, -10, PageUnit.MM);
        } else {
            doc.moveRelative(0, -30, PageUnit.MM);
        }

        // The second group holds header-less tables with different side patterns, each placed 10
        // mm below the previous one.
        fbs = new BoxSides(false, true, false, false);
        lbs = fbs;
        lfbs = new BoxSides(false, true, false, true);
        llbs = lfbs;
        PdfTable table = prepareTable(cellWidth, fbs, lbs, lfbs, llbs, bold, normal, false, null);
        doc.drawTable(table, false);

        if (!doc.isLandscape()) {
            doc.moveRelative(0, -30, PageUnit.MM);
            doc.drawTable(tableWa, true);
        }

        fbs = new BoxSides(false, false, true, false);
        lbs = BoxSides.NONE;
        lfbs = fbs;
        llbs = lbs;
        table = prepareTable(cellWidth, fbs, lbs, lfbs, llbs, bold, normal, false, null);
        doc.moveRelative(0, -10, PageUnit.MM);
        doc.drawTable(table, false);

        fbs = BoxSides.NONE;
        lbs = BoxSides.NONE;
        lfbs = BoxSides.NONE;
        llbs = BoxSides.NONE;
        table = prepareTable(cellWidth, fbs, lbs, lfbs, llbs, bold, normal, false, pdImage);

        doc.moveRelative(0, -10, PageUnit.MM);
        doc.drawTable(table, false);

        // A hand-built table with one header row and one data row. Its first data cell holds the
        // long justified paragraph, so that cell wraps to far more lines than its two neighbours.
        table = new PdfTable();

        fbs = new BoxSides(true, true, false, false);
        lbs = new BoxSides(true, true, true, false);
        lfbs = new BoxSides(true, true, false, true);
        llbs = BoxSides.ALL;

        List<PdfTableCell> headerCells = new ArrayList<>();
        headerCells.add(createCell(cellWidth, fbs, bold, "Column 1", TextAlignment.CENTRED));
        headerCells.add(createCell(cellWidth, fbs, bold, "Column 2", TextAlignment.CENTRED));
        headerCells.add(createCell(cellWidth, lbs, bold, "Column 3", TextAlignment.CENTRED));

        PdfTableRow tableHeader = new PdfTableRow(headerCells);
        tableHeader.setBackgoundColor(Color.LIGHT_GRAY);
        table.setTableHeader(tableHeader);

        List<PdfTableCell> dataCells = new ArrayList<>();
        dataCells.add(createCell(cellWidth, lfbs, normal, text, TextAlignment.JUSTIFIED));
        dataCells.add(createCell(cellWidth, lfbs, normal, "Whoops", TextAlignment.LEFT));
        dataCells.add(createCell(cellWidth, llbs, normal, "Ning Nang Nong", TextAlignment.RIGHT));

        table.addTabbleRow(new PdfTableRow(dataCells));

        doc.moveRelative(0, -10, PageUnit.MM);
        doc.drawTable(table, false);
    }

    /**
     * Builds an optional header plus 11 data rows. Rows 0 to 9 use fbs for the first two columns
     * and lbs for the third, and the final row uses lfbs and llbs, so the closing row carries its
     * own side settings.
     */
    private PdfTable prepareTable(
            float cellWidth,
            BoxSides fbs,
            BoxSides lbs,
            BoxSides lfbs,
            BoxSides llbs,
            PdfFont bold,
            PdfFont normal,
            boolean withHeader,
            PDImageXObject bgImage
    ) throws Exception {

        PdfTable table = new PdfTable("caption", "Example table", TextAlignment.CENTRED);

        if (withHeader) {
            List<PdfTableCell> headerCells = new ArrayList<>();
            // Only the first header cell gets the background image, through the full createCell
            // overload with line size 1.
            headerCells.add(createCell(cellWidth, fbs, 1f, bold, "Column 1", TextAlignment.CENTRED, bgImage));
            headerCells.add(createCell(cellWidth, fbs, bold, "Column 2", TextAlignment.CENTRED));
            headerCells.add(createCell(cellWidth, lbs, bold, "Column 3", TextAlignment.CENTRED));

            PdfTableRow tableHeader = new PdfTableRow(headerCells);
            tableHeader.setBackgoundColor(Color.LIGHT_GRAY);
            table.setTableHeader(tableHeader);
        }

        for (int i = 0; i < 10; i++) {
            List<PdfTableCell> dataCells = new ArrayList<>();
            dataCells.add(createCell(cellWidth, fbs, normal, "Row " + i + " data for column 1", TextAlignment.LEFT));
            dataCells.add(createCell(cellWidth, fbs, normal, "Row " + i + " data for column 2", TextAlignment.LEFT));
            dataCells.add(createCell(cellWidth, lbs, normal, "45896", TextAlignment.RIGHT));

            table.addTabbleRow(new PdfTableRow(dataCells));
        }

        List<PdfTableCell> dataCells = new ArrayList<>();
        dataCells.add(createCell(cellWidth, lfbs, normal, "Row 10 data for column 1", TextAlignment.LEFT));
        dataCells.add(createCell(cellWidth, lfbs, normal, "Row 10 data for column 2", TextAlignment.LEFT));
        dataCells.add(createCell(cellWidth, llbs, normal, "45896", TextAlignment.RIGHT));

        table.addTabbleRow(new PdfTableRow(dataCells));

        return table;
    }

    /**
     * Places the same 30 × 55 image at each of the nine alignment anchors on one page. The origin
     * is null in every call, so placement comes from the alignment.
     */
    private void imageWithPositioning() throws Exception {
        doc.drawImage(null, ImageAlign.TOP_LEFT, 30f, 55f, WADJET_CP, true, Color.GRAY, 2f, null, null);
        doc.drawImage(null, ImageAlign.TOP_CENTER, 30f, 55f, WADJET_CP, true, Color.GRAY, 2f, null, null);
        doc.drawImage(null, ImageAlign.TOP_RIGHT, 30f, 55f, WADJET_CP, true, Color.GRAY, 2f, null, null);
        doc.drawImage(null, ImageAlign.MIDDLE_LEFT, 30f, 55f, WADJET_CP, true, Color.GRAY, 2f, null, null);
        doc.drawImage(null, ImageAlign.MIDDLE_CENTER, 30f, 55f, WADJET_CP, true, Color.GRAY, 2f, null, null);
        doc.drawImage(null, ImageAlign.MIDDLE_RIGHT, 30f, 55f, WADJET_CP, true, Color.GRAY, 2f, null, null);
        doc.drawImage(null, ImageAlign.BOTTOM_LEFT, 30f, 55f, WADJET_CP, true, Color.GRAY, 2f, null, null);
        doc.drawImage(null, ImageAlign.BOTTOM_CENTER, 30f, 55f, WADJET_CP, true, Color.GRAY, 2f, null, null);
        doc.drawImage(null, ImageAlign.BOTTOM_RIGHT, 30f, 55f, WADJET_CP, true, Color.GRAY, 2f, null, null);
    }

    /**
     * Moves the cursor by an offset computed from the image's own size, draws the framed image at
     * the cursor, then writes text after it in several fonts.
     */
    private void imageCentredWithText() throws Exception {
        PDImageXObject pdImage = PDImageXObject.createFromFile(WADJET_JPG, doc.getDocument());

        float border = 2f;
        // pdImage reports its size in pixels, which is used directly as points. With a printable
        // width of 510 and a 200-pixel image, x = (510 + 4 − 200) / 2 = 157.
        float x = (pageDef.getPrintingWidth() + (2 * border) - pdImage.getWidth()) / 2;
        // The downward move is the image height plus both 2-point borders, for example 150 + 4 =
        // 154. moveRelative is told the values are points.
        float y = pdImage.getHeight() + (2 * border);

        doc.moveRelative(x, -y, PageUnit.POINT);

        // Null width and height are passed, so no size is given for the image here, unlike the 30
        // × 55 and 25 × 35 calls.
        doc.drawImage(null, ImageAlign.CURSOR_POS, null, null, WADJET_JPG, true, Color.GREEN, border, "Wadjet", "caption");

        // Each line uses a different registered font, and the last writes the long paragraph,
        // which runs onto the next page.
        doc.writeText("The above is a golden Wadjet for a Pharaoh's crown", "p", TextAlignment.LEFT);
        doc.writeText("One more line of gobble-de-gook", "b", TextAlignment.LEFT);
        doc.writeText("I haven't finshed yet", "tt", TextAlignment.LEFT);
        doc.writeText(text, "p", TextAlignment.LEFT);
    }

    /**
     * Writes a heading and the paragraph in each alignment, separated by 6-point gaps. It then
     * draws one bordered table cell at explicit coordinates through the page's content stream
     * rather than through doc.drawTable.
     */
    private void textStyles() throws Exception {
        doc.writeText("Justified TTF Verdana", "b", TextAlignment.LEFT, Color.RED);

        doc.writeText(text, "tt", TextAlignment.JUSTIFIED);

        doc.moveRelative(0, -6, PageUnit.POINT);
        doc.writeText("Left Aligned", "b", TextAlignment.LEFT, Color.BLUE);
        doc.writeText(text, "p", TextAlignment.LEFT, Color.BLACK, 1.5f, null);

        doc.moveRelative(0, -6, PageUnit.POINT);
        doc.writeText("Centred", "b", TextAlignment.LEFT, Color.GREEN);
        doc.writeText(text, "p", TextAlignment.CENTRED);

        doc.moveRelative(0, -6, PageUnit.POINT);
        doc.writeText("Right Aligned", "b", TextAlignment.LEFT, Color.GRAY);
        doc.writeText(text, "p", TextAlignment.RIGHT, Color.BLACK, 2f, null);

        // Drops 42 mm below the last paragraph before the cell is drawn.
        doc.moveRelative(0, -42, PageUnit.MM);

        PdfTableCell cell = new PdfTableCell(120f, BoxSides.ALL, Color.BLACK, Color.WHITE, Color.DARK_GRAY,
                0f, doc.getFont("p"), 1.25f, 4f, PageUnit.MM);

        cell.setText(text, TextAlignment.LEFT);
        // The cell uses the current content stream, so it lands on whichever page textStyles was
        // called for, at the coordinates given here in millimetres.
        cell.draw(40f, 80f, 40f, doc.getContentStream(), PageUnit.MM);
    }

    /**
     * Places text by absolute moveTo positions: title and subtitle at y = 200, author at y = 50.
     * It then opens a second page that holds only the footer line at y = 25.
     */
    private void titlePage() throws Exception {
        doc.moveTo(15f, 200f);
        doc.writeText("addc-pdf java Library", "title", TextAlignment.CENTRED);
        doc.writeText("Test Document", "subtitle", TextAlignment.CENTRED);

        doc.moveTo(15f, 50f);
        doc.writeText("Example Labs Ltd", "author", TextAlignment.CENTRED);

        doc.newPage();

        doc.moveTo(15f, 25f);
        doc.writeText("Generated using addc-pdf by Example Labs Ltd", "footer", TextAlignment.LEFT);
    }

    /**
     * Registers every font name that the writeText and getFont calls use. The TrueType font is
     * loaded into doc's own PDDocument, so addFonts has to run after each new PdfDocument is
     * created.
     */
    private void addFonts() throws Exception {
        // try-with-resources accepts a null resource, so a missing DejaVuSans.ttf is not reported
        // here.
        try (InputStream is = ClassLoader.getSystemClassLoader().getResourceAsStream("DejaVuSans.ttf")) {
            PDFont trueType = PDType0Font.load(doc.getDocument(), is);
            doc.addFont("title", PDType1Font.HELVETICA_BOLD, 48f);
            doc.addFont("subtitle", PDType1Font.HELVETICA_BOLD, 32f);
            doc.addFont("author", PDType1Font.HELVETICA_BOLD, 16f);
            doc.addFont("caption", PDType1Font.HELVETICA_BOLD_OBLIQUE, 14f);
            doc.addFont("p", PDType1Font.HELVETICA, 12f);
            doc.addFont("tt", trueType, 12f);
            doc.addFont("b", PDType1Font.HELVETICA_BOLD, 12f);
            doc.addFont("footer", PDType1Font.HELVETICA, 8f);
        }
    }

    /**
     * Shortcut overload that uses line size 1 and no background image.
     */
    private PdfTableCell createCell(
            float cellWidth,
            BoxSides sides,
            PdfFont font,
            String contents,
            TextAlignment align
    ) throws IOException {
        return createCell(cellWidth, sides, 1f, font, contents, align, null);
    }

    private PdfTableCell createCell(
            float cellWidth,
            BoxSides sides,
            float linesize,
            PdfFont font,
            String contents,
            TextAlignment align,
            PDImageXObject bgImage
    ) throws IOException {
        // Widths are given in points, which is why callers pass point-based widths such as the
        // printing width divided by three.
        PdfTableCell cell = new PdfTableCell(cellWidth, sides, linesize, font, PageUnit.POINT);
        cell.setText(contents, align);

        if (bgImage != null) {
            cell.setImage(bgImage);
        }

        return cell;
    }

}
