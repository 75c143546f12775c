package com.gallatix.commons.pdf;

import com.gallatix.commons.convertion.PageUnit;
import com.gallatix.commons.convertion.PageUnitConverter;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A fixed-width box with an optional background, border, image and wrapped text, drawn top-down
 * from a given top edge.
 */
public class PdfTableCell {

	/**
	 * A logger
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(PdfTableCell.class);

	/**
	 * The width of the cell, this is required
	 */
	private final float width;

	/**
	 * The interline for the text in this cell
	 */
	private final float interline;

	/**
	 * The line drop for text in this cell
	 */
	private final float lineDrop;

	/**
	 * Which box sides to draw
	 */
	private final BoxSides sides;

	/**
	 * The colour to paint the background, if any
	 */
	private Color backgroundColor;

	/**
	 * The colour of the text in this cell if any
	 */
	private final Color textColor;

	/**
	 * The border colour if any
	 */
	private final Color borderColor;

	/**
	 * Size of the border
	 */
	private final float borderSize;

	/**
	 * The padding between the text and the cell sides
	 */
	private final float padding;

	/**
	 * The font to use
	 */
	private final PdfFont font;

	/**
	 * The units that were passed into the constructor
	 */
	private final PageUnit units;

	/**
	 * Paper dimension converter
	 */
	private final PageUnitConverter converter = PageUnitConverter.getInstance();
	/**
	 * The lines of text to be printed in this cell
	 */
	private List<String> lines;

	/**
	 * The height of the cell - this is the text height and padding
	 */
	private float height;

	/**
	 * Text justification
	 */
	private TextAlignment align;

	private PDImageXObject pdImage;

	/**
	 * Constructor with default text colour
	 *
	 * @param width
	 * @param sides
	 * @param borderSize
	 * @param font
	 * @param units - the units for width and borderSize
	 *
	 */
	public PdfTableCell(final float width, final BoxSides sides,
			final float borderSize, final PdfFont font, PageUnit units) {
		// Defaults are black text, interline 1.25, 2 pt padding, and no background or border
		// colour.
		this(width, sides, Color.BLACK, borderSize, font, 1.25f, 2.0f, units);
	}

	/**
	 * Constructor with no background colours
	 *
	 * @param width
	 * @param sides
	 * @param textColor
	 * @param borderSize
	 * @param font
	 * @param interline - Interline of the text
	 * @param padding - The number of points padding to insert into the cell around the text
	 * @param units - the units for width and borderSize
	 */
	public PdfTableCell(final float width, final BoxSides sides, final Color textColor,
			final float borderSize, final PdfFont font, final float interline,
			final float padding, PageUnit units) {
		this(width, sides, null, textColor, null, borderSize, font, interline, padding, units);
	}

	/**
	 * Full constructor with no text
	 *
	 * @param width
	 * @param sides
	 * @param backgroundColor
	 * @param textColor
	 * @param borderColor
	 * @param borderSize
	 * @param font
	 * @param interline - Interline of the text
	 * @param padding - The number of points padding to insert into the cell around the text
	 * @param units - the units for width and borderSize
	 */
	public PdfTableCell(final float width, final BoxSides sides, final Color backgroundColor,
			final Color textColor, final Color borderColor, final float borderSize,
			final PdfFont font, final float interline, final float padding, PageUnit units) {
		super();
		this.units = units;
		// Width and border size are converted to points. Padding and interline are used as given.
		this.width = this.converter.getPdfUnitsFor(width, units);
		this.interline = interline;
		// The line drop is fixed at construction from the font and interline.
		this.lineDrop = font.getLeading(interline);
		this.borderSize = this.converter.getPdfUnitsFor(borderSize, units);
		this.sides = sides;
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.borderColor = borderColor;
		this.padding = padding;
		this.font = font;
	}

	/**
	 * The height of the cell - this is the text height and padding
	 */

	public float getHeight() {
		return this.height;
	}

	/**
	 * The height of the cell - this is the text height and padding if not set automatically by the drawing process
	 */

	public void setHeight(float height) {
		// This uses the units passed to the constructor.
		this.height = this.converter.getPdfUnitsFor(height, this.units);
	}

	/**
	 * The height of the cell - this is the text height and padding if not set automatically by the drawing process
	 */

	public void setHeight(float height, PageUnit unit) {
		this.height = this.converter.getPdfUnitsFor(height, unit);
	}

	/**
	 * The width of the cell
	 *
	 * @return float
	 */
	public float getWidth() {
		return this.width;
	}

	/**
	 * Set the background colour for the cell
	 *
	 * @param backgroundColor
	 */
	public void setBackgroundColor(final Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Set the text to be drawn in the cell
	 *
	 * @param text - the text to draw
	 * @param align - the text alignment for the text
	 *
	 * @throws IOException
	 */
	public void setText(final String text, final TextAlignment align) throws IOException {
		// Wrapping uses the width minus padding on both sides: width 100 with padding 2 wraps at
		// 96.
		this.lines = this.font.splitTextToFit(text, this.width - (this.padding * 2));
		float tHeight = this.lines.size() * this.lineDrop;
		LOGGER.debug("Text resolves to {} lines and a height {} pts", this.lines.size(), tHeight);
		// A zero height means none was set. An explicit height, or one computed by an earlier
		// setText call, is kept. Three lines at 15 pt with padding 2 give 47.
		if (this.height == 0.0f) {
			this.height = tHeight + this.padding;
		}
		this.align = align;
	}

	/**
	 * Set an image to be drawn in the cell
	 *
	 * @param pdImage - the image to draw
	 */
	public void setImage(final PDImageXObject pdImage) {
		this.pdImage = pdImage;
	}

	/**
	 * Draw the object at the given coordinates with the given height in the given units
	 *
	 * @param left
	 * @param top
	 * @param high
	 * @param contentStream
	 * @param unit
	 *
	 * @throws IOException
	 */
	public void draw(final float left, final float top, final float high, final PDPageContentStream contentStream, PageUnit unit) throws IOException {
		// All three values are converted to points before delegating.
		this.draw(this.converter.getPdfUnitsFor(left, unit),
				this.converter.getPdfUnitsFor(top, unit),
				this.converter.getPdfUnitsFor(high, unit),
				contentStream);
	}

	/**
	 * Draw the object at the given coordinates with the given height
	 *
	 * @param left
	 * @param top
	 * @param high
	 * @param contentStream
	 *
	 * @throws IOException
	 */
	public void draw(final float left, final float top, final float high, final PDPageContentStream contentStream) throws IOException {

		LOGGER.debug("Draw cell at left {}, top {}, width {}, height {}", left, top, this.width, high);

		// PDF y grows upward, so the box's bottom-left corner lies at the top minus the height.
		Coordinate coords = new Coordinate(left, top - high);
		final PdfBox box = new PdfBox(coords, this.width, high, this.sides, this.borderSize,
				this.borderColor, this.backgroundColor, PageUnit.POINT);
		LOGGER.debug("Draw box at {}, width {}, height {}", coords, this.width, high);
		// The box is drawn first so that the image and text paint over its background.
		box.draw(contentStream);

		/* draw the image if one is set */
		if (this.pdImage != null) {
			// The image is stretched to fill the whole cell.
			contentStream.drawImage(this.pdImage, coords.getX(), coords.getY(), this.width, high);
		}

		// Without setText the cell draws only its box and any image.
		if (this.lines != null) {
			contentStream.beginText();

			contentStream.setFont(this.font.getFont(), this.font.getFontSize());

			contentStream.setNonStrokingColor(this.textColor);

			float boxTop = top;
			// Only padding above 2 points moves the text down, so padding 5 starts it 3 pt lower.
			if (this.padding > 2.0f) {
				boxTop -= this.padding - 2.0f;
			}
			LOGGER.debug("Initialize text cursor at x {} y {} for text height {}", left + this.padding, boxTop,
					this.font.getLeading(this.interline) * this.lines.size());
			// beginText resets the text matrix, so this offset is an absolute page position.
			contentStream.newLineAtOffset(left + this.padding, boxTop);
			// The same inner width is used for wrapping, so alignment matches the computed lines.
			this.font.writeText(contentStream, this.align, this.width - (2 * this.padding), this.font.getLeading(this.interline), this.lines);

			contentStream.endText();
		}
	}
}
