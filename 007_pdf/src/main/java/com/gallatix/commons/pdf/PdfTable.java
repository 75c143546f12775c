/*
 * Holds a table's data: an optional header row, a list of body rows, a caption with a caption font
 * name, an alignment and two row background colours. No drawing happens here; getWidth combines
 * the widths that each PdfTableRow reports into one overall table width.
 */
package com.gallatix.commons.pdf;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class PdfTable {
	private PdfTableRow tableHeader;
	private final List<PdfTableRow> tableRows = new ArrayList<>();
	private String captionFont;
	private String caption;
	private TextAlignment align;
	private Color evenRowBackground;
	private Color oddRowBackground;

	/**
	 * Defaults the alignment to LEFT; the caption, header and both colours stay null until set.
	 */
	public PdfTable() {
		this.align = TextAlignment.LEFT;
	}

	public PdfTable(String captionFont, String caption, TextAlignment align) {
		this.captionFont = captionFont;
		this.caption = caption;
		this.align = align;
	}

	public PdfTableRow getTableHeader() {
		return tableHeader;
	}

	public void setTableHeader(PdfTableRow tableHeader) {
		this.tableHeader = tableHeader;
	}

	public List<PdfTableRow> getTableRows() {
		return tableRows;
	}

	/**
	 * Appends the given rows to the existing list instead of replacing it, so two calls keep both
	 * sets of rows.
	 */
	public void setTableRows(List<PdfTableRow> tableRows) {
		this.tableRows.addAll(tableRows);
	}

	public void addTabbleRow(PdfTableRow tableRow) {
		this.tableRows.add(tableRow);
	}

	public String getCaptionFont() {
		return captionFont;
	}

	public void setCaptionFont(String captionFont) {
		this.captionFont = captionFont;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public TextAlignment getAlign() {
		return align;
	}

	public void setAlign(TextAlignment align) {
		this.align = align;
	}

	public Color getOddRowBackground() {
		return oddRowBackground;
	}

	public void setOddRowBackground(Color oddRowBackground) {
		this.oddRowBackground = oddRowBackground;
	}

	public Color getEvenRowBackground() {
		return evenRowBackground;
	}

	public void setEvenRowBackground(Color evenRowBackground) {
		this.evenRowBackground = evenRowBackground;
	}

	/**
	 * Returns the largest width among the header, if set, and all body rows, or 0 when there are
	 * none. For example, a 300-point header with rows of 250 and 320 gives 320.
	 */
	public float getWidth() {
		float width = 0.0f;
		if (this.tableHeader != null) {
			width = this.tableHeader.getWidth();
		}
		for (PdfTableRow row : this.tableRows) {
			width = Math.max(row.getWidth(), width);
		}
		return width;
	}
}
