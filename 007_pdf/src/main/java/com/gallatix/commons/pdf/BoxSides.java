/*
 * Immutable flags saying which of a box's four sides get stroked, with shared all-off and all-on
 * instances.
 */
package com.gallatix.commons.pdf;

public class BoxSides
{
	public static final BoxSides NONE = new BoxSides(false, false, false, false);
	public static final BoxSides ALL  = new BoxSides(true, true, true, true);

	private final boolean left, top, right, bottom;

	/**
	 * Arguments run left, top, right, bottom, the same order in which the box outline is traced.
	 */
	public BoxSides(boolean left, boolean top, boolean right, boolean bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public boolean drawLeft()
	{
		return this.left;
	}

	public boolean drawTop()
	{
		return this.top;
	}

	public boolean drawRight()
	{
		return this.right;
	}

	public boolean drawBottom()
	{
		return this.bottom;
	}
}
