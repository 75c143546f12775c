/*
 * Selects where PdfFont.writeText places each line within its width.
 */
package com.gallatix.commons.pdf;

/**
 * Text justification
 *
 */
public enum TextAlignment {
	LEFT,
	RIGHT,
	CENTRED,
	JUSTIFIED;
}
