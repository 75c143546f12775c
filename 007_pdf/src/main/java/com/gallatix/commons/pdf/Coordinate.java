package com.gallatix.commons.pdf;

/**
 * A mutable x/y point on a page. The unit is the caller's: points inside the document, page
 * units where a caller hands a position in.
 */
public class Coordinate {

	private float x;

	private float y;

	/**
	 * The origin, 0/0.
	 */
	public Coordinate() {
		this(0f, 0f);
	}

	/**
	 * @param x
	 *            The x value
	 * @param y
	 *            The y value
	 */
	public Coordinate(final float x, final float y) {
		super();
		this.x = x;
		this.y = y;
	}

	/**
	 * Copy constructor
	 *
	 * @param other
	 *            the coordinate to copy
	 */
	public Coordinate(final Coordinate other) {
		this(other.x, other.y);
	}

	public float getX() {
		return this.x;
	}

	public void setX(final float x) {
		this.x = x;
	}

	public float getY() {
		return this.y;
	}

	public void setY(final float y) {
		this.y = y;
	}

	/**
	 * @param delta
	 *            added to x
	 */
	public void moveRelativeX(final float delta) {
		this.x += delta;
	}

	/**
	 * @param delta
	 *            added to y
	 */
	public void moveRelativeY(final float delta) {
		this.y += delta;
	}

	/**
	 * Copies the values of another coordinate into this one.
	 *
	 * @param other
	 *            the coordinate to copy
	 */
	public void updateFrom(final Coordinate other) {
		this.x = other.x;
		this.y = other.y;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(this.x);
		result = prime * result + Float.floatToIntBits(this.y);
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Coordinate)) {
			return false;
		}
		final Coordinate other = (Coordinate) obj;
		return Float.floatToIntBits(this.x) == Float.floatToIntBits(other.x)
				&& Float.floatToIntBits(this.y) == Float.floatToIntBits(other.y);
	}

	@Override
	public String toString() {
		return "Coordinate [x=" + this.x + ", y=" + this.y + "]";
	}
}
