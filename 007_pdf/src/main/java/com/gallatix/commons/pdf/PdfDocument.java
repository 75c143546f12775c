package com.gallatix.commons.pdf;

import com.gallatix.commons.convertion.PageUnit;
import com.gallatix.commons.convertion.PageUnitConverter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a PDF document to be generated.
 */
public class PdfDocument {

	private static final Logger LOGGER = LoggerFactory.getLogger(PdfDocument.class);
	/**
	 * PDFBox rotation matrices take radians.
	 */
	private static final double DEG_90 = Math.toRadians(90d);
	private final PageUnitConverter converter = PageUnitConverter.getInstance();
	private final PdfSignature pdfSignature;
	private final PdfPageDef pageDef;
	private final PageNumbering pageNumbering;
	private PDDocument document;
	private final int startNumberingAfter;
	/**
	 * Fonts are looked up by caller-chosen keys at the moment text is written.
	 */
	private final Map<String, PdfFont> fonts = new ConcurrentHashMap<String, PdfFont>();
	/**
	 * The cursor is kept in points in the coordinates of the current, possibly rotated, content
	 * stream. It is mutated in place, so callers only ever get copies.
	 */
	private final Coordinate currentPos = new Coordinate(0f, 0f);
	private int currentPageNum;
	private PDPageContentStream contentStream;
	private boolean landscape;

	/**
	 * Creates a document with a single blank page into which text and images
	 * will be added with default format. The page will be portrait unless
	 * {@link #setOrientationLandscape()} is called.
	 * 
	 * @param pageDef
	 *            defines the physical properties of a page
	 * @param pdfSignature
	 *            supplies the data needed to construct a signature
	 * @param pageNumbering
	 *            Object to control page numbering of the document
	 * @param startNumberingAfter
	 *            The page after which page number printing starts
	 */
	public PdfDocument(final PdfPageDef pageDef, final PdfSignature pdfSignature, final PageNumbering pageNumbering,
			final int startNumberingAfter) throws IOException {
		document = new PDDocument();
		this.pageDef = pageDef;
		this.pdfSignature = pdfSignature;
		this.startNumberingAfter = startNumberingAfter;
		this.pageNumbering = pageNumbering;
		// The first page is created immediately, so drawing can start without calling newPage.
		newPage();
		LOGGER.info("Created document with {}, {} and page numbering starting after page {}", pageDef, pageNumbering,
				startNumberingAfter);
	}

	/**
	 * Creates a new page as defined by parameters supplied to the constructor.
	 * Increments {@link #currentPageNum} and sets transformation matrix for the
	 * content stream if page is landscape orientation
	 */
	public void newPage() throws IOException {
		// The previous page's stream must be closed before a new one is opened, and each page gets
		// its own stream.
		if (contentStream != null) {
			contentStream.close();
		}

		PDPage currentPage = new PDPage(pageDef.getPaperSize());
		document.addPage(currentPage);
		// The page number is incremented before any margin lookup because the margins are
		// requested per page number. The first page is 1.
		currentPageNum++;
		contentStream = new PDPageContentStream(document, currentPage);

		// Orientation is read only when a page is created. The constructor's page is always
		// portrait, and setOrientationLandscape affects only pages created afterwards.
		if (landscape) {
			// for a landscape page, y is from right margin
			currentPos.setY(pageDef.getMarginRight(currentPageNum));
			currentPos.setX(pageDef.getMarginLeft());
			// Set the translation matrix to rotate the x/y coordinates
			Matrix matrix = Matrix.getRotateInstance(DEG_90, pageDef.getPaperSize().getWidth(), 0f);
			contentStream.transform(matrix);
		} else {
			// for a portrait page, y is from top margin
			currentPos.setY(pageDef.getMarginTop());
			currentPos.setX(pageDef.getMarginLeft(currentPageNum));
		}

		// The printed number counts from the first numbered page. With startNumberingAfter 2,
		// physical page 3 shows 1. With 0, every page is numbered from 1. The margins follow the
		// physical page.
		if (pageNumbering != null && currentPageNum > startNumberingAfter) {
			pageNumbering.addPageNumber(contentStream, pageDef, currentPageNum - startNumberingAfter, currentPageNum);
		}

		LOGGER.info("Created new page {}", currentPageNum);
	}

	/**
	 * Returns the current orientation of pages in the document.
	 * 
	 * @return True if landscape, false if portrait
	 */
	public boolean isLandscape() {
		return landscape;
	}

	/**
	 * Returns the current document page number.
	 * 
	 * @return Page number
	 */
	public int getCurrentPageNum() {
		return currentPageNum;
	}

	/**
	 * Gets the current position of the cursor within the document.
	 * 
	 * @return The x y coordinates taking into account page offset and current
	 *         orientation in the defined PageUnit
	 */
	public Coordinate getCursorPosition() {
		// The cursor is converted from points into the page definition's units. getCurrentPosition
		// returns it unconverted.
		return new Coordinate(converter.translateUnitValue(currentPos.getX(), PageUnit.POINT, pageDef.getUnits()),
				converter.translateUnitValue(currentPos.getY(), PageUnit.POINT, pageDef.getUnits()));
	}

	/**
	 * Gets the current position of the cursor within the document as PDF
	 * coordinates (no translation).
	 * 
	 * @return The x y coordinates taking into account page offset and current
	 *         orientation in points
	 */
	public Coordinate getCurrentPosition() {
		return new Coordinate(currentPos);
	}

	public void close() throws IOException {
		document.close();
	}

	/**
	 * Saves the document to the supplied file name.
	 * 
	 * @param fileName
	 *            Name of file to be created
	 */
	public void save(final String fileName) throws IOException {
		// Closing the content stream finalises the last page, so this call ends drawing on the
		// current page.
		contentStream.close();
		document.save(fileName);

		// Signing reloads the plainly saved file and appends the signature as an incremental
		// update, writing the result over the same file name.
		if (pdfSignature != null) {
			document.close();
			// The document field is replaced here, so a PDDocument obtained earlier from
			// getDocument is now closed. The file is read into memory first, because the
			// FileOutputStream below truncates it.
			document = PDDocument.load(Files.readAllBytes(new File(fileName).toPath()));
			FileOutputStream fos = new FileOutputStream(fileName);
			try {
				pdfSignature.signDetached(document, fos);
				document.saveIncremental(fos);
			} finally {
				fos.close();
			}
		}
	}

	/**
	 * Saves the document to the supplied output stream.
	 * 
	 * @param stream
	 *            to receive the data
	 */
	public void save(OutputStream stream) throws IOException {
		contentStream.close();

		if (pdfSignature == null) {
			document.save(stream);
		} else {
			// Create a temp PDF file
			File tmp = File.createTempFile("temp", ".pdf");
			try {
				document.save(tmp);
				document.close();

				// Reload the temp PDF just saved and sign and save it
				document = PDDocument.load(tmp);
				pdfSignature.signDetached(document, stream);
				document.saveIncremental(stream);
			} finally {
				// Remove the temp file
				tmp.delete();
			}
		}
	}

	/**
	 * Moves the cursor to the specified point in the PageUnit of the page
	 * definition.
	 * 
	 * @param x
	 *            X coordinate in units of PageUnit of the page definition
	 * @param y
	 *            Y coordinate in units of PageUnit of the page definition
	 */
	public void moveTo(final float x, final float y) {
		currentPos.setX(converter.getPdfUnitsFor(x, pageDef.getUnits()));
		currentPos.setY(converter.getPdfUnitsFor(y, pageDef.getUnits()));
		LOGGER.debug("move to {}/{}", x, y);
	}

	/**
	 * Moves the cursor in the specified PageUnit by the number of units
	 * specified.
	 * 
	 * @param x
	 *            move the x axis.
	 * @param y
	 *            move the Y axis.
	 * @param unit
	 *            The PageUnit that x and y is expressed in.
	 */
	public void moveRelative(final float x, final float y, final PageUnit unit) {
		// The offsets are in the given unit, not the page definition's unit, and are added to the
		// current position.
		currentPos.moveRelativeX(converter.getPdfUnitsFor(x, unit));
		currentPos.moveRelativeY(converter.getPdfUnitsFor(y, unit));
	}

	/**
	 * @return the document
	 */
	public PDDocument getDocument() {
		return document;
	}

	/**
	 * @return the contentStream
	 */
	public PDPageContentStream getContentStream() {
		return contentStream;
	}

	/**
	 * Adds a new font to the document that can be referenced by a key. These
	 * keys values should be constants of the client that instantiates the
	 * library.
	 * 
	 * @param key
	 *            The key name for the font
	 * @param font
	 *            The font
	 * @param pts
	 *            points at which it will be used.
	 */
	public void addFont(final String key, final PDFont font, final float pts) {
		PdfFont pdfFont = new PdfFont(font, pts);
		// Registering an existing key replaces the earlier font.
		fonts.put(key, pdfFont);
		LOGGER.info("Added font {} with key {}", pdfFont, key);
	}

	/**
	 * Returns the font assigned to the font key or null if there is none;
	 * 
	 * @param key
	 *            key value.
	 * @return font or null
	 */
	public PdfFont getFont(final String key) {
		// ConcurrentHashMap rejects a null key, so a null key throws NullPointerException here
		// instead of returning null.
		return fonts.get(key);
	}

	/**
	 * This takes effect from the next newPage. The current page keeps its orientation and
	 * transform.
	 */
	public void setOrientationLandscape() {
		landscape = true;
	}

	public void setOrientationPortrait() {
		landscape = false;
	}

	/**
	 * Adds an image from the file name such that the image and optional border
	 * fill the page with the border as close as possible to the current margins
	 * for this page. The cursor is set to origin which is lower left hand
	 * corner.
	 * 
	 * @param fileName
	 *            Name of image file.
	 * @param bordered
	 *            Draw a border around this image
	 * @param borderColor
	 *            The color of the line
	 * @param borderWidth
	 *            Its width
	 */
	public void drawImageFillPage(final String fileName, final boolean bordered, final Color borderColor,
			final float borderWidth) throws IOException {
		PDImageXObject pdImage = loadImage(fileName);
		float bWidth = 0f;
		if (bordered)
			bWidth = borderWidth;
		// Because the border will surround the image, we adjust the image size
		// to fit
		float pHigh = pageDef.getPrintingHeight() - (2f * bWidth);
		float pWide = pageDef.getPrintingWidth() - (2f * bWidth);
		float y = pageDef.getMarginBottom() + bWidth;
		float width, height, x;

		if (landscape) {
			// In landscape the rotated page's width is the physical printing height, so the two
			// dimensions swap.
			width = pHigh;
			height = pWide;
			x = pageDef.getMarginLeft() + bWidth;
		} else {
			height = pHigh;
			width = pWide;
			x = pageDef.getMarginLeft(currentPageNum) + bWidth;
		}

		Coordinate origin = new Coordinate(x, y);
		LOGGER.debug("Draw picture with {} width {} height {}", origin, width, height);
		drawImage(pdImage, origin, width, height, bordered, borderColor, bWidth, null, null);
	}

	/**
	 * Adds an image from the file name such that the image and optional border
	 * are fitted to the printing space of the current page in the best possible
	 * way, maintaining the original unscaled aspect ratio. The caption is
	 * horizontally centred below the image. The cursor is set to origin which
	 * is lower left hand corner.
	 * 
	 * @param fileName
	 *            Name of image file.
	 * @param bordered
	 *            Draw a border around this image
	 * @param borderColor
	 *            The color of the line
	 * @param borderWidth
	 *            Its width
	 * @param caption
	 *            Caption for picture
	 * @param captionFont
	 *            Name of font to apply to caption, must be registered with
	 *            document
	 */
	public void drawImageFitToPage(final String fileName, final boolean bordered, final Color borderColor,
			final float borderWidth, final String caption, final String captionFont) throws IOException {
		PDImageXObject pdImage = loadImage(fileName);
		float bWidth = 0f;
		if (bordered)
			bWidth = borderWidth;
		// Because the border will surround the image, we adjust the image size
		// to fit
		float pHigh = pageDef.getPrintingHeight() - (2f * bWidth);
		float pWide = pageDef.getPrintingWidth() - (2f * bWidth);
		float width, height, x, y;

		// Scaling - fit the smaller factor to keep within page
		if (landscape) {
			float wfactor = pHigh / pdImage.getWidth();
			float hfactor = pWide / pdImage.getHeight();
			// The smaller factor keeps both dimensions inside the printing area. A 1000x1000 image
			// in a 500x700 portrait area gives factors 0.5 and 0.7, so it is drawn at 500x500 and
			// offset 100 from the bottom margin.
			float factor = Math.min(wfactor, hfactor);
			LOGGER.debug("Draw image landscape dimensions {} x {} x {}", pdImage.getWidth(), pdImage.getHeight(), factor);
			width = pdImage.getWidth() * factor;
			height = pdImage.getHeight() * factor;
			// In landscape the printing height is the usable width of the rotated page and the
			// printing width is its usable height.
			x = pageDef.getMarginLeft() + ((pageDef.getPrintingHeight() - width) / 2f);
			y = pageDef.getMarginBottom(currentPageNum) + ((pageDef.getPrintingWidth() - height) / 2f);
		} else {
			float hfactor = pHigh / pdImage.getHeight();
			float wfactor = pWide / pdImage.getWidth();
			float factor = Math.min(wfactor, hfactor);
			LOGGER.debug("Draw image portrait dimensions {} x {} x {}", pdImage.getWidth(), pdImage.getHeight(), factor);
			width = pdImage.getWidth() * factor;
			height = pdImage.getHeight() * factor;
			x = pageDef.getMarginLeft(currentPageNum) + ((pageDef.getPrintingWidth() - width) / 2f);
			y = pageDef.getMarginBottom() + ((pageDef.getPrintingHeight() - height) / 2f);
		}

		Coordinate origin = new Coordinate(x, y);
		// The caption font is validated before anything is drawn, so a bad key leaves the page
		// unchanged.
		PdfFont font = checkCaptionData(caption, captionFont);
		LOGGER.debug("Draw picture at {} width {} height {}", origin, width, height);
		drawImage(pdImage, origin, width, height, bordered, borderColor, bWidth, caption, font);
	}

	/**
	 * Add a picture to the current page. The image can be positioned either by
	 * supplying an origin parameter or by passing null origin parameter and
	 * providing aligned - the image is then put in the top left, top centre,
	 * top right etc if left, centre and right are specified for other parts of
	 * the coordinates in the alignment.
	 * 
	 * @param origin
	 *            Starting point of the drawing position. If null taken the
	 *            alignment instead
	 * @param align
	 *            Alignment of the drawing on the page.
	 * @param width
	 *            The width of the image, if null taken from the image, even if
	 *            height specifies
	 * @param height
	 *            The height of the image, if null taken from image, even if
	 *            width specified
	 * @param fileName
	 *            Name of image file
	 * @param bordered
	 *            Put a border around the picture
	 * @param borderColor
	 *            The color of the line to use
	 * @param borderWidth
	 *            Thickness of the border in points
	 * @param caption
	 *            Optional caption for the picture
	 * @param captionFont
	 *            Name of font to apply to caption, must be registered with
	 *            document
	 */
	public void drawImage(final Coordinate origin, final ImageAlign align, final Float width, final Float height,
			final String fileName, final boolean bordered, final Color borderColor, final float borderWidth,
			final String caption, final String captionFont) throws IOException {
		PDImageXObject pdImage = loadImage(fileName);
		PdfFont font = checkCaptionData(caption, captionFont);

		float high, wide;
		Coordinate startPoint;
		// A missing width or height falls back to the image's pixel size taken as points, each
		// independently, so the aspect ratio is not preserved.
		if (width == null) {
			wide = pdImage.getWidth();
		} else {
			wide = converter.getPdfUnitsFor(width, pageDef.getUnits());
		}

		if (height == null) {
			high = pdImage.getHeight();
		} else {
			high = converter.getPdfUnitsFor(height, pageDef.getUnits());
		}

		// An explicit origin is in page units and is converted to points. calcCoords already works
		// in points.
		if (origin == null) {
			startPoint = calcCoords(wide, high, align);
		} else {
			startPoint = new Coordinate(converter.getPdfUnitsFor(origin.getX(), pageDef.getUnits()),
					converter.getPdfUnitsFor(origin.getY(), pageDef.getUnits()));
		}
		float bWidth = 0f;
		if (bordered)
			bWidth = borderWidth;

		LOGGER.debug("Draw picture with {} width {} height {}", startPoint, wide, high);
		drawImage(pdImage, startPoint, wide, high, bordered, borderColor, bWidth, caption, font);
	}

	/**
	 * Writes text to the document. Text is written so that it will fit within
	 * the printing space for the page. It will NOT discard any text that does
	 * not fit. If there is no text bounds it will attempt to start printing at
	 * the current position on the page defined by the content stream's X and Y
	 * offsets - which will initially be the left margin of the first page of
	 * the document.
	 * <p>
	 * However if text bounds are supplied, it will attempt to fit the text
	 * within those, not based on the page printing space; and fails if it
	 * cannot. The cursor is repositioned to the next available available line
	 * after the text.
	 * </p>
	 * 
	 * @param text
	 *            The text to be written
	 * @param fontKey
	 *            Key name for the font this must be previously registered with
	 *            the document.
	 * @param align
	 *            Alignment of the text
	 * 
	 */
	public void writeText(final String text, final String fontKey, final TextAlignment align) throws IOException {
		writeText(text, fontKey, align, Color.BLACK, pageDef.getInterline(), null);
	}

	/**
	 * Writes text to the document. Text is written so that it will fit within
	 * the printing space for the page. It will NOT discard any text that does
	 * not fit. If there is no text bounds it will attempt to start printing at
	 * the current position on the page defined by the content stream's X and Y
	 * offsets - which will initially be the left margin of the first page of
	 * the document.
	 * <p>
	 * However if text bounds are supplied, it will attempt to fit the text
	 * within those, not based on the page printing space; and fails if it
	 * cannot. The cursor is repositioned to the next available available line
	 * after the text.
	 * </p>
	 * 
	 * @param text
	 *            The text to be written
	 * @param fontKey
	 *            Key name for the font this must be previously registered with
	 *            the document.
	 * @param align
	 *            Alignment of the text
	 * @param textColor
	 *            The color to use
	 * 
	 */
	public void writeText(final String text, final String fontKey, final TextAlignment align, final Color textColor)
			throws IOException {
		writeText(text, fontKey, align, textColor, pageDef.getInterline(), null);
	}

	/**
	 * Writes text to the document. Text is written so that it will fit within
	 * the printing space for the page. It will NOT discard any text that does
	 * not fit. If there is not text bounds it will attempt to start printing at
	 * the current position on the page defined by the content stream's X and Y
	 * offsets - which will initially be the left margin of the first page of
	 * the document.
	 * <p>
	 * However if text bounds are supplied, it will attempt to fit the text
	 * within those, not based on the page printing space; and fails if it
	 * cannot. The cursor is repositioned to the next available available line
	 * after the text.
	 * </p>
	 * 
	 * @param text
	 *            The text to be written
	 * @param fontKey
	 *            Key name for the font this must be previously registered with
	 *            the document.
	 * @param align
	 *            Alignment of the text
	 * @param textColor
	 *            The color to use
	 * @param interline
	 *            Interline spacing to be used.
	 * @param bounds
	 *            Bounding rectangle of the text.
	 * 
	 */
	public void writeText(final String text, final String fontKey, final TextAlignment align, final Color textColor,
			final float interline, final TextBounds bounds) throws IOException {

		// An unregistered font key fails before any content-stream state changes.
		PdfFont font = fonts.get(fontKey);
		if (font == null) {
			throw new IOException("Font " + fontKey + " is not registered with the document");
		}

		float width, leftEdge, topEdge;

		if (bounds == null) {
			// We use the current page to determine the width of the text we can
			// fit in
			if (landscape) {
				width = pageDef.getPrintingHeight();
			} else {
				width = pageDef.getPrintingWidth();
			}
			// Left edge is current X
			leftEdge = currentPos.getX();
			// Top edge is current Y
			topEdge = currentPos.getY();
		} else {
			// Text wraps to fit the specified bounds
			width = bounds.getWidth();
			leftEdge = bounds.getStartPoint().getX();
			// Y decreases so we move up here; allow for the baseline of the
			// text adding 2 points
			topEdge = bounds.getStartPoint().getY() + bounds.getHeight() + 2f;
		}

		LOGGER.debug("Prepare to write text in bounds left {} top {} wide {}", leftEdge, topEdge, width);
		List<String> lines = font.splitTextToFit(text, width);

		float leading = font.getLeading(interline);
		LOGGER.debug("The text resolves to {} lines, {} points per line", lines.size(), leading);

		// When bounds are supplied all lines must fit into them
		if (bounds != null) {
			// With bounds, the fit is checked for all lines before anything is written, so an
			// oversize text leaves the page untouched.
			int maxLines = bounds.howManyLinesFit(leading);
			if (maxLines < lines.size())
				throw new IOException("The text will not fit into the Text Bounds supplied");
		}
		
		contentStream.setFont(font.getFont(), font.getFontSize());
		contentStream.setNonStrokingColor(textColor);

		contentStream.beginText();
		contentStream.newLineAtOffset(leftEdge, topEdge);

		int startIdx = 0;
		if (bounds == null) {
			// No bounds supplied, we might have to have multiple pages
			int fit = howManyLinesFitOnPage(leading);
			LOGGER.debug("{} lines of {} fit on page", fit, lines.size());
			// Each pass writes one page's worth of lines, ends the text object, starts a page, and
			// recomputes the fit from the new cursor. If the fit is zero, the current page gets
			// nothing and the text moves straight to the new page.
			while ((lines.size() - startIdx) > fit) {
				List<String> toGo = lines.subList(startIdx, startIdx + fit);
				startIdx += fit;
				currentPos.moveRelativeY(font.writeText(contentStream, align, width, leading, toGo));
				contentStream.endText();
				// newPage closes the content stream, so endText must come first. Font, colour and
				// text position belong to the old stream and are set again below.
				newPage();
				contentStream.beginText();
				contentStream.setFont(font.getFont(), font.getFontSize());
				contentStream.setNonStrokingColor(textColor);
				contentStream.newLineAtOffset(currentPos.getX(), currentPos.getY());
				fit = howManyLinesFitOnPage(leading);
			}
		}
		List<String> toGo = lines.subList(startIdx, lines.size());
		currentPos.moveRelativeY(font.writeText(contentStream, align, width, leading, toGo));

		contentStream.endText();
		// Colours go back to black so later drawing does not inherit the text colour.
		resetColors();
	}

	/**
	 * Draws a PDF table with optional headers on this document. If the table
	 * cannot fit on the current page, it will be put on the next page, even if
	 * we are in the middle of the page. It starts from the cursor. The
	 * settings determined by a call to {@link #setOrientationLandscape()} or
	 * {@link #setOrientationPortrait()} take precedence over the table
	 * definition.
	 * 
	 * @param table
	 *            Table definition
	 * @param repeatHeaders
	 *            Repeat headers that fit on to multiple pages if >1page. It
	 *            ignores this if there are no headers.
	 */
	public void drawTable(final PdfTable table, final boolean repeatHeaders) throws IOException {
		// A cursor at or left of the margin snaps to it. The table then follows each new page's
		// margin, because margins can differ by page number.
		float left = currentPos.getX();
		float top = currentPos.getY();
		float pageLeft, pageBottom;
		if (landscape) {
			pageLeft = pageDef.getMarginBottom();
			pageBottom = pageDef.getMarginLeft(currentPageNum);
		} else {
			pageLeft = pageDef.getMarginLeft(currentPageNum);
			pageBottom = pageDef.getMarginBottom();
		}
		boolean sittingOnMarginleft = false;
		if (left <= pageLeft) {
			left = pageLeft;
			sittingOnMarginleft = true;
		}

		PdfTableRow header = table.getTableHeader();
		if (header != null) {
			float hdrHigh = header.getHeight();
			// Header and first Row must fit on same page
			float height = hdrHigh + table.getTableRows().get(0).getHeight();
			if ((top - height) < pageBottom) {
				newPage();
				top = currentPos.getY();
				if (sittingOnMarginleft)
					left = currentPos.getX();
			}

			header.draw(left, top, contentStream);
			// The local top and the cursor move together, so the caption and later content start
			// below the table.
			top -= hdrHigh;
			currentPos.moveRelativeY(-hdrHigh);
		}

		List<PdfTableRow> rows = table.getTableRows();

		// Striped Table would have both of these set
		Color evenColor = table.getEvenRowBackground();
		Color oddColor = table.getOddRowBackground();
		boolean stripedTable = (evenColor != null && oddColor != null);

		int rowNum = 0;
		// This could proceed row by row or as an entity; using rows has the
		// advantage that where a second page is added, it can be told not to
		// repeat the header.
		for (PdfTableRow row : rows) {
			float height = row.getHeight();
			if ((top - height) < pageBottom) {
				newPage();
				// Margins are recomputed after each break because they depend on the new page
				// number.
				if (landscape) {
					pageLeft = pageDef.getMarginBottom();
					pageBottom = pageDef.getMarginLeft(currentPageNum);
				} else {
					pageLeft = pageDef.getMarginLeft(currentPageNum);
					pageBottom = pageDef.getMarginBottom();
				}
				top = currentPos.getY();
				if (sittingOnMarginleft)
					left = currentPos.getX();

				if (header != null && repeatHeaders) {
					float hdrHigh = header.getHeight();
					header.draw(left, top, contentStream);
					top -= hdrHigh;
					currentPos.moveRelativeY(-hdrHigh);
				}
			}
			// Striping counts data rows from 0, so the first row gets the even colour and the
			// header is not counted. The colour is set on the caller's row objects.
			if (stripedTable) {
				if (isEven(rowNum++)) {
					row.setBackgoundColor(evenColor);
				} else {
					row.setBackgoundColor(oddColor);
				}
			}

			row.draw(left, top, contentStream);
			top -= height;
			currentPos.moveRelativeY(-height);
		}

		// Add caption if defined
		if (table.getCaption() != null) {
			// The caption is written at the cursor below the last row and may itself break onto a
			// new page.
			writeText(table.getCaption(), table.getCaptionFont(), table.getAlign());
		}
	}

	/**
	 * Works out how many lines will fit in the vertical printing space of the
	 * current page
	 * 
	 * @param lineDrop
	 *            The distance in points between the line drawn and the one
	 *            above it.
	 * @return The number of lines that will fit.
	 */
	private int howManyLinesFitOnPage(final float lineDrop) {
		float available = currentPos.getY() - pageDef.getMarginBottom();
		LOGGER.debug("Available vertical space {} current pos {}, line height {}", available, currentPos, lineDrop);
		// The cast truncates, so only whole lines count. 300 pt available with a leading of 14
		// gives 21.
		return Math.max(0, (int) (available / lineDrop));
	}

	private boolean isEven(final int num) {
		return (num % 2 == 0);
	}

	private PdfFont checkCaptionData(final String caption, final String captionFont) throws IOException {
		PdfFont font = null;
		if (caption != null) {
			// A caption without a font key is rejected. With no caption, the font key is ignored
			// and null is returned.
			if (StringUtils.isBlank(captionFont)) {
				throw new IOException("You must supply the key name for the caption font");
			}
			font = fonts.get(captionFont);
			if (font == null) {
				throw new IOException("The caption font " + captionFont + " has not been registered with the document");
			}
		}
		return font;
	}

	/**
	 * General method to draw the calculated image and its border with the
	 * options. No alignments or any other layout options other than explicit
	 * coordinates are undertaken here.
	 * 
	 * @param pdImage
	 *            The opened in memory image
	 * @param origin
	 *            The lower left hand corner if given it is used even if
	 *            alignment suggests otherwise.
	 * @param width
	 *            The desired width of the picture
	 * @param height
	 *            The desired height of the picture
	 * @param bordered
	 *            The bounding box is to be drawn
	 * @param borderColor
	 *            The color of the lines if bordered
	 * @param border
	 *            The border thickness in points
	 * @param caption
	 *            Caption is given for picture
	 * @param font
	 *            Font to use.
	 */
	private void drawImage(final PDImageXObject pdImage, final Coordinate origin, final float width, final float height,
			final boolean bordered, final Color borderColor, final float border, final String caption,
			final PdfFont font) throws IOException {

		contentStream.drawImage(pdImage, origin.getX(), origin.getY(), width, height);

		if (bordered) {
			// draw a box with its edge outside of the image
			contentStream.addRect(origin.getX() - border, origin.getY() - border, width + (2 * border), height
					+ (2 * border));
			contentStream.setLineWidth(border);
			contentStream.setStrokingColor(borderColor);
			contentStream.stroke();
		}

		// if no caption then cursor goes to origin point of picture
		if (caption == null) {
			// Without a caption the cursor lands on the image's lower-left corner.
			currentPos.updateFrom(origin);
		} else {
			// Start of text position calculated from origin - start point of
			// the image and centering the caption underneath the image.
			contentStream.beginText();
			contentStream.setFont(font.getFont(), font.getFontSize());
			// The caption baseline sits the font size plus a 2 pt gap below the image's bottom
			// edge.
			float yPos = origin.getY() - (font.getFontSize() + 2);
			// The caption is centred on the image. A 200 pt wide image with an 80 pt caption
			// starts the text 60 pt in.
			float xPos = origin.getX() + ((width - font.getStringLength(caption)) / 2f);
			contentStream.newLineAtOffset(xPos, yPos);
			contentStream.showText(caption);
			contentStream.endText();

			// The cursor goes down by font size + a 2 pt gap and back to
			// starting x position
			currentPos.setY(yPos);
			// After a caption, x returns to this page's left margin.
			currentPos.setX(pageDef.getMarginLeft(currentPageNum));
		}
		// Restore the colors to black.
		resetColors();
	}

	/**
	 * Set the colors in the content stream back to black after changing them.
	 */
	private void resetColors() throws IOException {
		contentStream.setStrokingColor(Color.BLACK);
		contentStream.setNonStrokingColor(Color.BLACK);
	}

	/**
	 * Open image the image from a file or a classpath resource and convert it
	 * to a PDF Object.
	 * 
	 * @param fileName
	 *            the name of a file or resource
	 * @return The image
	 */
	private PDImageXObject loadImage(final String fileName) throws IOException {
		InputStream stream;
		// Names with the "classpath:" prefix are resolved through the system class loader. A
		// missing resource raises an IOException naming it.
		if (fileName.startsWith("classpath:")) {
			stream = ClassLoader.getSystemClassLoader().getResourceAsStream(
					fileName.substring("classpath:".length()));
			if (stream == null) {
				throw new IOException("Cannot open " + fileName);
			}
		} else {
			stream = new FileInputStream(fileName);
		}

		BufferedImage image = null;
		try {
			image = ImageIO.read(stream);
		} finally {
			// The stream is closed even if decoding fails.
			stream.close();
		}
		if (image == null) {
			throw new IOException("Cannot read image " + fileName);
		}

		// The image is encoded losslessly and belongs to this document.
		return LosslessFactory.createFromImage(document, image);
	}

	/**
	 * Calculates the origin point (lower left corner) of a picture of the given
	 * size for the requested alignment on the current page. For landscape
	 * pages the coordinates are those of the rotated content stream.
	 * 
	 * @param wide
	 *            width in points of the picture
	 * @param high
	 *            height in points of the picture
	 * @param align
	 *            Alignment of the picture on the page
	 */
	private Coordinate calcCoords(final float wide, final float high, final ImageAlign align) {
		float x = 0, y = 0;
		switch (align) {
		case TOP_LEFT:
			if (landscape) {
				x = pageDef.getMarginLeft();
				y = pageDef.getMarginRight(currentPageNum) - high;
			} else {
				x = pageDef.getMarginLeft(currentPageNum);
				y = pageDef.getMarginTop() - high;
			}
			break;
		case TOP_CENTER:
			if (landscape) {
				x = pageDef.getMarginLeft() + ((pageDef.getPrintingHeight() - wide) / 2f);
				y = pageDef.getMarginRight(currentPageNum) - high;
			} else {
				x = pageDef.getMarginLeft(currentPageNum) + ((pageDef.getPrintingWidth() - wide) / 2f);
				y = pageDef.getMarginTop() - high;
			}
			break;
		case TOP_RIGHT:
			if (landscape) {
				// In landscape the rotated x axis runs along the physical page height, so the
				// right-hand limit comes from getMarginTop for this page.
				x = pageDef.getMarginTop(currentPageNum) - wide;
				y = pageDef.getMarginRight(currentPageNum) - high;
			} else {
				x = pageDef.getMarginRight(currentPageNum) - wide;
				y = pageDef.getMarginTop() - high;
			}
			break;

		case MIDDLE_LEFT:
			if (landscape) {
				x = pageDef.getMarginLeft();
				y = pageDef.getMarginBottom(currentPageNum) + ((pageDef.getPrintingWidth() - high) / 2f);
			} else {
				x = pageDef.getMarginLeft(currentPageNum);
				y = pageDef.getMarginBottom() + ((pageDef.getPrintingHeight() - high) / 2f);
			}
			break;
		case MIDDLE_CENTER:
			if (landscape) {
				x = pageDef.getMarginLeft() + ((pageDef.getPrintingHeight() - wide) / 2f);
				y = pageDef.getMarginBottom(currentPageNum) + ((pageDef.getPrintingWidth() - high) / 2f);
			} else {
				x = pageDef.getMarginLeft(currentPageNum) + ((pageDef.getPrintingWidth() - wide) / 2f);
				y = pageDef.getMarginBottom() + ((pageDef.getPrintingHeight() - high) / 2f);
			}
			break;
		case MIDDLE_RIGHT:
			if (landscape) {
				x = pageDef.getMarginTop(currentPageNum) - wide;
				y = pageDef.getMarginBottom(currentPageNum) + ((pageDef.getPrintingWidth() - high) / 2f);
			} else {
				x = pageDef.getMarginRight(currentPageNum) - wide;
				y = pageDef.getMarginBottom() + ((pageDef.getPrintingHeight() - high) / 2f);
			}
			break;

		case BOTTOM_LEFT:
			if (landscape) {
				x = pageDef.getMarginLeft();
				y = pageDef.getMarginBottom(currentPageNum);
			} else {
				x = pageDef.getMarginLeft(currentPageNum);
				y = pageDef.getMarginBottom();
			}
			break;
		case BOTTOM_CENTER:
			if (landscape) {
				x = pageDef.getMarginLeft() + ((pageDef.getPrintingHeight() - wide) / 2f);
				y = pageDef.getMarginBottom(currentPageNum);
			} else {
				x = pageDef.getMarginLeft(currentPageNum) + ((pageDef.getPrintingWidth() - wide) / 2f);
				y = pageDef.getMarginBottom();
			}
			break;
		case BOTTOM_RIGHT:
			if (landscape) {
				x = pageDef.getMarginTop(currentPageNum) - wide;
				y = pageDef.getMarginBottom(currentPageNum);
			} else {
				x = pageDef.getMarginRight(currentPageNum) - wide;
				y = pageDef.getMarginBottom();
			}
			break;

		// The cursor position is used directly as the image's lower-left corner.
		case CURSOR_POS:
			x = currentPos.getX();
			y = currentPos.getY();
			break;

		// Any other alignment leaves the origin at 0,0.
		default:
			break;
		}
		return new Coordinate(x, y);
	}
}
