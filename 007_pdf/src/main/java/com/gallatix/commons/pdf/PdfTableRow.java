package com.gallatix.commons.pdf;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfTableRow {
	private static final Logger LOGGER = LoggerFactory.getLogger(PdfTableRow.class);

	private final List<PdfTableCell> cells;
	private Color backgoundColor;
	private float height;
	private float width;

	/**
	 * Create an empty row
	 */
	public PdfTableRow() {
		this.cells = new ArrayList<>();
	}

	/**
	 * Create an already populated row
	 *
	 * @param cells
	 */
	public PdfTableRow(final List<PdfTableCell> cells) {
		this.cells = new ArrayList<>(cells);
	}

	/**
	 * Create a populated row with a background colour
	 *
	 * @param cells
	 * @param backGoundColor
	 */
	public PdfTableRow(final List<PdfTableCell> cells, final Color backGoundColor) {
		// Unlike the other constructors this keeps the caller's list, so later changes to that
		// list affect the row.
		this.cells = cells;
		this.backgoundColor = backGoundColor;
	}

	public void addTableCell(final PdfTableCell cell) {
		this.cells.add(cell);
		// Invalidate the cached height and width
		this.height = 0.0f;
		this.width = 0.0f;
	}

	public void insertTableCell(final int position, final PdfTableCell cell) {
		this.cells.add(position, cell);
		// Invalidate the cached height and width
		this.height = 0.0f;
		this.width = 0.0f;
	}

	public List<PdfTableCell> getCells() {
		return this.cells;
	}

	/**
	 * The height is the height of the tallest cell
	 *
	 * @return
	 */
	public float getHeight() {
		// Zero means not yet computed. The tallest cell is cached until a cell is added, so later
		// changes to a cell's height are not seen.
		if (this.height == 0.0f) {
			for (final PdfTableCell cell : this.cells) {
				this.height = Math.max(cell.getHeight(), this.height);
			}
			LOGGER.debug("Got row height from cells: {} pts", this.height);
		}
		return this.height;
	}

	/**
	 * The width is the width of the widest cell
	 *
	 * @return
	 */
	public float getWidth() {
		if (this.width == 0.0f) {
			for (final PdfTableCell cell : this.cells) {
				this.width = Math.max(cell.getWidth(), this.width);
			}
		}
		return this.width;
	}

	public Color getBackgoundColor() {
		return this.backgoundColor;
	}

	public void setBackgoundColor(final Color backgoundColor) {
		this.backgoundColor = backgoundColor;
	}

	public void draw(final float left, final float top, final PDPageContentStream contentStream) throws IOException {
		float currentLeft = left;
		for (final PdfTableCell cell : this.cells) {
			// The row colour replaces each cell's own background permanently.
			if (this.backgoundColor != null) {
				cell.setBackgroundColor(this.backgoundColor);
			}
			LOGGER.debug("Draw cell at x {} y {} height {}", currentLeft, top - this.getHeight(), this.getHeight());
			// Every cell is drawn at the row height so the borders line up.
			cell.draw(currentLeft, top, this.getHeight(), contentStream);
			// Cells are placed left to right, each touching the next.
			currentLeft += cell.getWidth();
		}
	}
}
