/*
 * Converts a rectangle into PDF units at construction and draws it on a PDFBox content stream as
 * an optional filled background plus an outline of chosen sides. The outline is one path traced up
 * the left side, along the top, down the right and back along the bottom, and it is stroked once
 * at the end.
 */
package com.gallatix.commons.pdf;

import com.gallatix.commons.convertion.PageUnit;
import com.gallatix.commons.convertion.PageUnitConverter;

import java.awt.Color;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfBox
{
	private static final Logger LOGGER = LoggerFactory.getLogger(PdfBox.class);

	private final Coordinate origin;
	private final float      width;
	private final float      height;
	private final BoxSides   sides;
	private final float      lineSize;
	private final Color      lineColor;
	private final Color      backgroundColor;


	public PdfBox(Coordinate origin, float width, float height, BoxSides sides, float lineSize, Color lineColor, Color backgroundColor,
			PageUnit units)
	{
		final PageUnitConverter converter = PageUnitConverter.getInstance();

		this.sides = sides;
		// Every size and position passes through the same converter, so all stored values share
		// PDF units.
		this.lineSize = converter.getPdfUnitsFor(lineSize, units);
		// A null line colour falls back to black, while a null background means draw does no fill.
		this.lineColor = lineColor == null ? Color.BLACK : lineColor;
		this.backgroundColor = backgroundColor;

		this.origin = new Coordinate(converter.getPdfUnitsFor(origin.getX(), units), converter.getPdfUnitsFor(origin.getY(), units));
		this.width = converter.getPdfUnitsFor(width, units);
		this.height = converter.getPdfUnitsFor(height, units);
	}

	public Coordinate getOrigin()
	{
		return this.origin;
	}

	public float getWidth()
	{
		return this.width;
	}

	public float getHeight()
	{
		return this.height;
	}

	public BoxSides getSides()
	{
		return this.sides;
	}

	public float getLineSize()
	{
		return this.lineSize;
	}

	public Color getLineColor()
	{
		return this.lineColor;
	}

	public Color getBackgroundColor()
	{
		return this.backgroundColor;
	}


	public void draw(PDPageContentStream contentStream) throws IOException
	{
		float xFrom, yFrom, xTo, yTo;

		contentStream.setLineWidth(this.lineSize);

		// Filling before stroking keeps the outline on top of the background.
		if (this.backgroundColor != null)
		{
			LOGGER.debug("Fill rectangle {} wide {}, high {} with {}", this.origin, this.width, this.height, this.backgroundColor); //$NON-NLS-1$
			contentStream.addRect(this.origin.getX(), this.origin.getY(), this.width, this.height);
			contentStream.setNonStrokingColor(this.backgroundColor);
			contentStream.fill();
		}

		contentStream.setStrokingColor(this.lineColor);

		xFrom = this.origin.getX();
		yFrom = this.origin.getY();
		xTo = xFrom;
		yTo = yFrom + this.height;

		// The path starts at the origin, which is the lower-left corner when height is positive,
		// since PDF's y axis points up.
		contentStream.moveTo(xFrom, yFrom);
		// A skipped side becomes a moveTo to the same end corner, so the next side still starts
		// from there.
		if (this.sides.drawLeft())
		{
			LOGGER.debug("Draw line from {}/{} to {}/{}", xFrom, yFrom, xTo, yTo); //$NON-NLS-1$
			contentStream.lineTo(xTo, yTo);
		}
		else
			contentStream.moveTo(xTo, yTo);


		// Top line	
		yFrom = yTo;
		xTo += this.width;
		if (this.sides.drawTop())
		{
			LOGGER.debug("Draw line from {}/{} to {}/{}", xFrom, yFrom, xTo, yTo); //$NON-NLS-1$
			contentStream.lineTo(xTo, yTo);
		}
		else
			contentStream.moveTo(xTo, yTo);


		// Right
		xFrom = xTo;
		yTo -= this.height;
		if (this.sides.drawRight())
		{
			LOGGER.debug("Draw line from {}/{} to {}/{}", xFrom, yFrom, xTo, yTo); //$NON-NLS-1$
			contentStream.lineTo(xTo, yTo);
		}
		else
			contentStream.moveTo(xTo, yTo);


		// Bottom line	
		xTo -= this.width;
		yFrom = yTo;
		if (this.sides.drawBottom())
		{
			LOGGER.debug("Draw line from {}/{} to {}/{}", xFrom, yFrom, xTo, yTo); //$NON-NLS-1$
			contentStream.lineTo(xTo, yTo);
		}
		// One stroke paints every lineTo added above, using the line width and colour set earlier.
		contentStream.stroke();
	}
}
