package com.gallatix.commons.pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A PDFont with metrics to help with text processing
 *
 */
public class PdfFont {

	/**
	 * A logger
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(PdfFont.class);
	/**
	 * A font
	 */
	private final PDFont font;
	/**
	 * The font size in points
	 */
	private final float fontSize;

	/**
	 * Constructor
	 *
	 * @param font - a font
	 * @param fontSize - the height of a character in the font in points
	 */
	public PdfFont(final PDFont font, final float fontSize) {
		super();
		// Fails fast on a null font
		font.getName();
		this.font = font;
		this.fontSize = fontSize;
	}

	/**
	 * @return the font
	 */
	public PDFont getFont() {
		return this.font;
	}

	/**
	 * @return the fontSize
	 */
	public float getFontSize() {
		return this.fontSize;
	}

	/**
	 * Get the length of a string in this font using this heigth
	 *
	 * @param text - the string to measure
	 *
	 * @return the length
	 *
	 * @throws IOException
	 */
	public float getStringLength(final String text) throws IOException {
		// PDFBox gives string widths in thousandths of the font size, so a width of 500 at 12 pt
		// is 6 points.
		return this.fontSize * this.font.getStringWidth(text) / 1000;
	}

	/**
	 * Determine where to split the text into multiple lines so that line's length is not wider than the given width
	 *
	 * @param text - the text to split
	 * @param width - the maximum width for a line of text
	 *
	 * @return a list of strings where are width at text length of this font is no wider than the given width
	 *
	 * @throws IOException
	 */
	public List<String> splitTextToFit(String text, float width) throws IOException {
		// Greedy word wrap: each pass extends the candidate line by one more space-delimited word
		// until it no longer fits. Empty text yields an empty list.
		LOGGER.debug("Split a text to fit on page {} points wide", width);
		List<String> lines = new ArrayList<>();
		String working = text;
		int lastSpace = -1;
		while (working.length() > 0) {
			// Search starts just past the last space that still fitted, so the prefix grows one
			// word at a time.
			int spaceIndex = working.indexOf(' ', lastSpace + 1);
			if (spaceIndex < 0) {
				spaceIndex = working.length();
			}
			String subString = working.substring(0, spaceIndex);
			float size = this.getStringLength(subString);
			if (size > width) {
				// A first word that is already too wide is emitted whole, so such a line can be
				// wider than the given width.
				if (lastSpace < 0) {
					lastSpace = spaceIndex;
				}
				subString = working.substring(0, lastSpace);
				lines.add(subString);
				// The trim drops the breaking space and any run of spaces, so the next line never
				// starts with blanks.
				working = working.substring(lastSpace).trim();
				lastSpace = -1;
			} else {
				// The whole remaining text fits, so it becomes the last line and ends the loop.
				if (spaceIndex == working.length()) {
					lines.add(working);
					working = "";
				} else {
					lastSpace = spaceIndex;
				}
			}
		}
		LOGGER.debug("Split into {} lines", lines.size());
		return lines;
	}

	/**
	 * Write multiple lines of text within a fixed width
	 *
	 * @param contentStream - the stream to write on
	 * @param align - how text should be laid out
	 * @param width - the maximum width of the text
	 * @param leading - the height of the line of text in in points
	 * @param lines - a list of strings to display
	 *
	 * @return How far down the cursor moved
	 *
	 * @throws IOException
	 */
	public float writeText(final PDPageContentStream contentStream, final TextAlignment align, final float width,
			final float leading, final List<String> lines) throws IOException {
		// The result is always minus leading times the number of lines, for example -45 for three
		// lines at 15 pt, even though the first line drops by a different amount.
		float yDisplacement = 0.0f;

		LOGGER.debug("Write {} lines of text, font pts {} line height {}", lines.size(), this.fontSize, leading);
		boolean firstLine = true;
		final Iterator<String> iterator = lines.iterator();
		while (iterator.hasNext()) {
			float xPos = 0.0f;
			final String line = iterator.next();

			// Character spacing persists in the content stream, so it is reset each line or a
			// justified line's spacing would carry over.
			contentStream.setCharacterSpacing(0.0f);

			switch (align) {
				case RIGHT:
					xPos = width - this.getStringLength(line);
					break;
				case CENTRED:
					xPos = (width - this.getStringLength(line)) / 2.0f;
					break;
				case JUSTIFIED:
					// The last line is not stretched and keeps normal spacing.
					if (iterator.hasNext()) {
						float charSpacing = 0.0f;
						// With fewer than two characters there is no gap to widen, which also
						// avoids dividing by zero.
						if (line.length() > 1) {
							final float size = this.getStringLength(line);
							final float free = width - size;
							if (free > 0) {
								// The free space is spread over the gaps between characters: 10 pt
								// free on a 6-character line gives 2 pt per gap.
								charSpacing = free / (line.length() - 1);
							}
						}
						contentStream.setCharacterSpacing(charSpacing);
					} else {
						contentStream.setCharacterSpacing(0.0f); // last row is left aligned
					}
					break;
				default:
					break;
			}

			if (firstLine) {
				// The first baseline sits one font size plus 2 pt below the start point so the
				// glyphs fall below it. Later lines step down by the leading.
				contentStream.newLineAtOffset(xPos, -(this.fontSize + 2.0f));
				firstLine = false;
			} else {
				contentStream.newLineAtOffset(xPos, -leading);
			}

			contentStream.showText(line);

			// This undoes the horizontal shift so each line's offset is measured from the same
			// left edge.
			contentStream.newLineAtOffset(-xPos, 0.0f);

			yDisplacement = yDisplacement - leading;
		}
		LOGGER.debug("Wrote text, cursor y displacement is {}", yDisplacement);
		return yDisplacement;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.font.hashCode();
		// The size is hashed by its bits to match equals, so NaN equals NaN while 0.0 and -0.0
		// differ.
		result = prime * result + Float.floatToIntBits(this.fontSize);
		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof PdfFont)) {
			return false;
		}
		final PdfFont other = (PdfFont) obj;
		if (!this.font.equals(other.font)) {
			return false;
		}
		if (Float.floatToIntBits(this.fontSize) != Float.floatToIntBits(other.fontSize)) {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("PdfFont [font=");
		builder.append(this.font);
		builder.append(", fontSize=");
		builder.append(this.fontSize);
		builder.append(']');
		return builder.toString();
	}

	/**
	 * Get the line height for the given interline ratio
	 *
	 * @param interline - the ratio of line height to font size
	 * @return the line height in points
	 */
	public float getLeading(final float interline) {
		// For example, a 12 pt font with interline 1.25 gives 15 pt.
		return this.fontSize * interline;
	}
}
