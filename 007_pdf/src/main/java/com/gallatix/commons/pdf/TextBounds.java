/*
 * Holds a rectangle for text, converting its origin, width and height from the given units into
 * PDF points once, in the constructor. After that, every getter and the line count work in points
 * only.
 */
package com.gallatix.commons.pdf;

import com.gallatix.commons.convertion.PageUnit;
import com.gallatix.commons.convertion.PageUnitConverter;

/**
 * The bounds for text on the page that needs to fit within the box
 *
 * @see com.gallatix.commons.pdf.PdfBox
 *
 */
public class TextBounds {

	private final Coordinate origin;

	private final float width;

	private final float height;

	private final PageUnitConverter converter = PageUnitConverter.getInstance();

	public TextBounds(final Coordinate origin, final float width, final float height, final PageUnit units) {
		super();
		this.origin = new Coordinate(converter.translateUnitValue(origin.getX(), units, PageUnit.POINT),
				converter.translateUnitValue(origin.getY(), units, PageUnit.POINT));
		this.width = converter.getPdfUnitsFor(width, units);
		this.height = converter.getPdfUnitsFor(height, units);
	}

	public Coordinate getStartPoint() {
		return this.origin;
	}

	public float getWidth() {
		return this.width;
	}

	public float getHeight() {
		return this.height;
	}

	/**
	 * Counts only whole lines, because the cast truncates: a height of 100 points with a 14-point
	 * line drop gives 7.
	 */
	public int howManyLinesFit(final float lineDrop) {
		return (int) (this.height / lineDrop);
	}

}
