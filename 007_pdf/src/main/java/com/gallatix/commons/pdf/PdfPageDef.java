package com.gallatix.commons.pdf;

import com.gallatix.commons.convertion.PageUnit;
import com.gallatix.commons.convertion.PageUnitConverter;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Page layout paramaters
 *
 */
public class PdfPageDef {

	/**
	 * Page margins
	 */
	private final float marginLeft;
	private final float marginRight;
	private final float marginTop;
	private final float marginBottom;
	/**
	 * Margins allowance for book binding
	 */
	private final float gutter;

	/**
	 * This is a ratio of line height to font size, so it is stored without unit conversion.
	 */
	private final float interline;
	/**
	 * paper dimensions
	 */
	private final float paperWidth;
	private final float paperHeight;

	/**
	 * printing box dimensions
	 */
	private final float printingWidth;
	private final float printingHeight;

	/**
	 * print unit, pts, mm, cm, in
	 */
	private final PageUnit units;

	private final PDRectangle paperSize;

	/**
	 * Constructor
	 *
	 * @param paperSize - the paper size
	 * @param marginBottom - Margins
	 * @param marginLeft
	 * @param marginTop
	 * @param marginRight
	 * @param gutter
	 * @param interline - The space between two successive lines of text
	 * @param units - units (mm, cm, pt ..)
	 */
	public PdfPageDef(final PDRectangle paperSize, final float marginBottom, final float marginLeft,
			final float marginTop, final float marginRight, final float gutter, final float interline,
			final PageUnit units) {
		super();
		PageUnitConverter converter = PageUnitConverter.getInstance();

		this.units = units;
		this.paperSize = paperSize;

		// Paper dimensions stay in PDF points. Only the margins and gutter are converted from the
		// given units.
		this.paperWidth = paperSize.getWidth();
		this.paperHeight = paperSize.getHeight();

		this.marginBottom = converter.getPdfUnitsFor(marginBottom, units);
		this.marginLeft = converter.getPdfUnitsFor(marginLeft, units);
		// The top and right values are stored as page coordinates measured from the bottom-left
		// origin, not as widths. Paper 842 pt high with a 36 pt top margin gives 806.
		this.marginTop = this.paperHeight - converter.getPdfUnitsFor(marginTop, units);
		this.marginRight = this.paperWidth - converter.getPdfUnitsFor(marginRight, units);

		this.gutter = converter.getPdfUnitsFor(gutter, units);

		// The raw right margin is converted again here because the marginRight field holds a
		// coordinate. The gutter is always taken off the width.
		this.printingWidth = this.paperWidth - (this.marginLeft + this.gutter + converter.getPdfUnitsFor(marginRight, units));
		// The gutter is never taken off the printing height.
		this.printingHeight = this.paperHeight - (this.marginBottom + converter.getPdfUnitsFor(marginTop, units));

		this.interline = interline;
	}

	/**
	 * @return the gutter
	 */
	public float getGutter() {
		return this.gutter;
	}

	/**
	 * @param currentPageNum
	 *
	 * @return the marginBottom
	 */
	public float getMarginBottom(final int currentPageNum) {
		// Odd page numbers, including negative odd ones, get the gutter added to the bottom and
		// left and taken off the top.
		if (!this.isEven(currentPageNum)) {
			return this.marginBottom + this.gutter;
		}
		return this.marginBottom;
	}

	/**
	 * @return the marginBottom
	 */
	public float getMarginBottom() {
		return this.marginBottom;
	}

	/**
	 * @param currentPageNum
	 *
	 * @return the marginLeft
	 */
	public float getMarginLeft(final int currentPageNum) {
		if (!this.isEven(currentPageNum)) {
			return this.marginLeft + this.gutter;
		}
		return this.marginLeft;
	}

	/**
	 * @return the marginLeft
	 */
	public float getMarginLeft() {
		return this.marginLeft;
	}

	/**
	 * @param currentPageNum
	 *
	 * @return the marginRight
	 */
	public float getMarginRight(final int currentPageNum) {
		// On even pages the gutter moves the right edge inward instead.
		if (this.isEven(currentPageNum)) {
			return this.marginRight - this.gutter;
		}
		return this.marginRight;
	}

	/**
	 * @return the marginRight
	 */
	public float getMarginRight() {
		return this.marginRight;
	}

	/**
	 * @param currentPageNum
	 *
	 * @return the marginTop
	 */
	public float getMarginTop(final int currentPageNum) {
		if (!this.isEven(currentPageNum)) {
			return this.marginTop - this.gutter;
		}
		return this.marginTop;
	}

	/**
	 * @return the marginTop
	 */
	public float getMarginTop() {
		return this.marginTop;
	}

	public float getPaperHeight() {
		return this.paperHeight;
	}

	public float getPaperWidth() {
		return this.paperWidth;
	}

	public PDRectangle getPaperSize() {
		return this.paperSize;
	}

	/**
	 * @return the printingWidth
	 */
	public float getPrintingWidth() {
		return this.printingWidth;
	}

	/**
	 * @return the printingHeight
	 */
	public float getPrintingHeight() {
		return this.printingHeight;
	}

	/**
	 * @return the units
	 */
	public PageUnit getUnits() {
		return this.units;
	}

	/**
	 * @return the interline
	 */
	public float getInterline() {
		return this.interline;
	}

	/**
	 * @param num
	 * @return true if the number is even
	 */
	private boolean isEven(final int num) {
		return (num % 2) == 0;
	}

}
