package com.gallatix.commons.pdf;

/**
 * Selects how PageNumbering.getPageNumber renders a page; the letter styles accept only pages 1 to
 * 26.
 */
public enum NumberType
{
	/**
	 * Use Arabic numbering (1, 2, 3, ...)
	 */
	ARABIC,

	/**
	 * Use roman numerals for pages (I, II, III, IV, ...)
	 */
	ROMAN_UC,

	/**
	 * Use roman numerals for pages (i, ii, iii, iv, ...)
	 */
	ROMAN_LC,

	/**
	 * Use capital letters for page numbers ('A', 'B', ...)
	 */
	UPPERCASE_CH,

	/**
	 * Use lowercase letters for page numbers ('a', 'b', ...)
	 */
	LOWERCASE_CH
}
