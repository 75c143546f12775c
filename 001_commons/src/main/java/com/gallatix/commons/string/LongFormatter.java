package com.gallatix.commons.string;

/**
 * Formats a count with a binary prefix: 77000 gives "75.0kBytes". The output does not depend on
 * the locale.
 */
public final class LongFormatter {

	/** Default unit */
	private static final String BYTES = "Bytes";

	/** Step between two prefixes */
	private static final long STEP = 1024L;

	/** Prefixes of 1024, 1024^2, 1024^3 and 1024^4 */
	private static final String[] PREFIXES = {"k", "M", "G", "T"};

	/** The only instance */
	private static final LongFormatter INSTANCE = new LongFormatter();

	private LongFormatter() {
	}

	/**
	 * @return the formatter
	 */
	public static LongFormatter getInstance() {
		return INSTANCE;
	}

	/**
	 * Formats a number of bytes.
	 * 
	 * @param number the number
	 * @return the number, a prefix and "Bytes"
	 */
	public String format(long number) {
		return format(number, BYTES);
	}

	/**
	 * Formats a number in a unit. Below 1024 it is given as it is; above it is divided by the
	 * largest power of 1024 it reaches, with the fraction dropped.
	 * 
	 * @param number the number
	 * @param unit the unit put after it
	 * @return the number, a prefix and the unit
	 */
	public String format(long number, String unit) {
		if (number < STEP) {
			return number + unit;
		}

		long value = number / STEP;
		int prefix = 0;

		while (value >= STEP && prefix < PREFIXES.length - 1) {
			value /= STEP;
			prefix++;
		}

		return value + ".0" + PREFIXES[prefix] + unit;
	}
}
