package com.gallatix.commons.pdf;

/**
 * Values pair a vertical row (top, middle, bottom) with a horizontal column; CURSOR_POS stands
 * outside that grid.
 */
public enum ImageAlign
{
	/**
	 * Image on the top left.
	 */
	TOP_LEFT,

	/**
	 * Image on the top horizontal centre.
	 */
	TOP_CENTER,

	/**
	 * Image on the top right.
	 */
	TOP_RIGHT,

	/**
	 * Image on the middle left.
	 */
	MIDDLE_LEFT,

	/**
	 * Image in the centre.
	 */
	MIDDLE_CENTER,

	/**
	 * Image on the middle right.
	 */
	MIDDLE_RIGHT,

	/**
	 * Image on bottom left.
	 */
	BOTTOM_LEFT,

	/**
	 * Image on bottom centre.
	 */
	BOTTOM_CENTER,

	/**
	 * Image on bottom right.
	 */
	BOTTOM_RIGHT,

	/**
	 * Image at the cursor position
	 */
	CURSOR_POS
}
