/*
 * Formats a page number in one of several numbering styles, inserts it into a MessageFormat
 * pattern and writes it as one text run on a PDFBox content stream. The alignment and the page's
 * left and right margins give x, and the footer flag picks the bottom or the top margin for y.
 */
package com.gallatix.commons.pdf;

import com.gallatix.commons.convertion.RomanNumeral;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageNumbering
{
	private static final Logger LOGGER = LoggerFactory.getLogger(PageNumbering.class);

	public static final String DEF_PATTERN = "-- {0} --"; //$NON-NLS-1$

	private final PdfFont       font;
	private final TextAlignment alignment;
	private final NumberType    numberType;
	private final String        pattern;
	private final boolean       footer;


	public PageNumbering(PdfFont font)
	{
		this.font = font;
		this.alignment = TextAlignment.CENTRED;
		this.numberType = NumberType.ARABIC;
		this.pattern = DEF_PATTERN;
		this.footer = true;
	}

	public PageNumbering(PdfFont font, TextAlignment alignment, NumberType numberType, String pattern, boolean footer)
	{
		this.font = font;
		this.alignment = alignment;
		this.numberType = numberType;
		this.pattern = pattern;
		this.footer = footer;
	}


	//
	//	METHODS
	//

	public void addPageNumber(PDPageContentStream contentStream, PdfPageDef pageDef, int pageNum) throws IOException
	{
		// Uses the same number both for the printed text and for choosing the page's margins.
		addPageNumber(contentStream, pageDef, pageNum, pageNum);
	}

	/**
	 * Draws the printed number pageNum; the margins are those of the physical page physicalPageNum.
	 */
	public void addPageNumber(PDPageContentStream contentStream, PdfPageDef pageDef, int pageNum, int physicalPageNum) throws IOException
	{
		// With the default pattern, page 3 in ROMAN_LC becomes -- iii --, and the measured length
		// of that text drives the alignment below.
		String text = MessageFormat.format(this.pattern, getPageNumber(pageNum));
		float  len  = this.font.getStringLength(text);
		float  x;
		float  y;

		switch (this.alignment)
		{
			case CENTRED :
				// Centred between the margins: getMarginLeft 40, getMarginRight 500 and text length 40
				// give x = 250.
				x = (pageDef.getMarginLeft(physicalPageNum) + pageDef.getMarginRight(physicalPageNum) - len) / 2;
				break;

			case RIGHT :
				// The text ends at the right margin: right margin 500 and length 40 give x = 460.
				x = pageDef.getMarginRight(physicalPageNum) - len;
				break;

			default :
				x = pageDef.getMarginLeft(physicalPageNum);
				break;
		}

		// Footers sit one font leading below the bottom margin, and headers sit 2 units above the
		// top margin value.
		if (this.footer)
			y = pageDef.getMarginBottom() - this.font.getLeading(pageDef.getInterline());
		else
			y = pageDef.getMarginTop() + 2;

		contentStream.beginText();
		contentStream.newLineAtOffset(x, y);
		// The font must be set inside the text block before showText is called.
		contentStream.setFont(this.font.getFont(), this.font.getFontSize());
		contentStream.showText(text);
		contentStream.endText();

		LOGGER.debug("Added page number {} at {}/{}", text, x, y); //$NON-NLS-1$
	}

	public String getPageNumber(int pageNum)
	{
		if (pageNum < 1)
			throw new NumberFormatException("Page numbers cannot be 0 or negative"); //$NON-NLS-1$

		switch (this.numberType)
		{
			case ROMAN_LC :
				// Locale.ENGLISH keeps the lowercasing independent of the default locale's case
				// rules.
				return RomanNumeral.intToRoman(pageNum).toLowerCase(Locale.ENGLISH);

			case ROMAN_UC :
				return RomanNumeral.intToRoman(pageNum);

			case LOWERCASE_CH :
				return toCharacterString(pageNum, false);

			case UPPERCASE_CH :
				return toCharacterString(pageNum, true);

			default :
				return Integer.toString(pageNum);
		}
	}

	private String toCharacterString(int pnum, boolean upper)
	{
		char ch;

		// Only single letters are produced, so numbers above 26 throw; numbers below 1 were
		// already rejected by getPageNumber.
		if (pnum > 26)
			throw new NumberFormatException("Charater page numbering is limmited to 1 .. 26"); //$NON-NLS-1$

		// Page 3 with upper gives 3 + 64 = 67, which is 'C'; with lower it gives 3 + 96 = 99,
		// which is 'c'.
		ch = (char) ((pnum) + (upper ? 64 : 96)); // 65 is 'A', 97 is 'a', page number 1 is based on this
		StringBuilder sb = new StringBuilder();
		sb.append(ch);
		return sb.toString();
	}
}
