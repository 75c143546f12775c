/*
 * Pins the text ByteArrayFormatter produces: plain hex, hex with a separator, hex cut to a byte
 * count, a hex dump with a character column, and binary forms. Null input gives an empty string in
 * each form checked.
 */
package com.gallatix.commons.string;

import com.gallatix.commons.Constants;

import org.junit.Assert;
import org.junit.Test;

public class ByteArrayFormatterTest {

	@Test
	public void checkParseData() throws Exception {
		// Each byte becomes two lowercase hex digits read as unsigned, so -128 prints as 80 and -1
		// as ff.
		final byte[] data = {0, 1, 2, 4, 8, 16, 32, 64, -128, -1};
		Assert.assertEquals("000102040810204080ff", ByteArrayFormatter.displayByteArray(data));
	}
	
	
	@Test
	public void checkParseDataWithSeparator() throws Exception {
		final byte[] data = {0, 1, 2, 4, 8, 16, 32, 64, -128, -1};
		Assert.assertEquals("00 01 02 04 08 10 20 40 80 ff", ByteArrayFormatter.displayByteArray(data, ' '));
		Assert.assertEquals("00%01%02%04%08%10%20%40%80%ff", ByteArrayFormatter.displayByteArray(data, '%'));
	}
	
	
	@Test
	public void checkParseDataTruncated() throws Exception {
		final byte[] data = {0, 1, 2, 4, 8, 16, 32, 64, -128, -1};
		// The count limits the output to the first four bytes, and "..." marks the cut.
		Assert.assertEquals("00010204...", ByteArrayFormatter.displayByteArray(data, 4));
	}


	@Test
	public void checkNullInout() throws Exception {
		Assert.assertEquals("", ByteArrayFormatter.displayByteArray(null));
		Assert.assertEquals("", ByteArrayFormatter.displayByteArray(null, ' '));
		Assert.assertEquals("", ByteArrayFormatter.displayByteArrayWithCharBlock(null));
	}

	
	@Test
	public void checkFormatWithChars() throws Exception {
		byte[] data = "Hallo Venus".getBytes(Constants.UTF8);
		// Eleven bytes fill part of one row. Spaces pad the hex column to the width of a full row
		// so the text starts at the same column, and each row ends with a newline.
		Assert.assertEquals("48 61 6c 6c 6f 20 56 65 6e 75 73                    Hallo Venus\n", 
				ByteArrayFormatter.displayByteArrayWithCharBlock(data));
		
		// 33 bytes give rows of 16, 16 and 1 bytes, and the tab byte 09 shows as a dot in the text
		// column.
		data = "Hallo Venus,\tfarewell cruel world".getBytes(Constants.UTF8);
		Assert.assertEquals("48 61 6c 6c 6f 20 56 65 6e 75 73 2c 09 66 61 72     Hallo Venus,.far\n" +
				"65 77 65 6c 6c 20 63 72 75 65 6c 20 77 6f 72 6c     ewell cruel worl\n" +
				"64                                                  d\n",
				ByteArrayFormatter.displayByteArrayWithCharBlock(data));
	}

	@Test
	public void checkBinary() throws Exception {
		Assert.assertEquals("0b00000001", ByteArrayFormatter.displayByteBinary((byte) 1));
		Assert.assertEquals("0b00000010", ByteArrayFormatter.displayByteBinary((byte) 2));
		Assert.assertEquals("0b00000011", ByteArrayFormatter.displayByteBinary((byte) 3));
		Assert.assertEquals("0b00000101", ByteArrayFormatter.displayByteBinary((byte) 5));
		Assert.assertEquals("0b00001001", ByteArrayFormatter.displayByteBinary((byte) 9));

		// (byte) 128 is -128, shown by its bit pattern 10000000.
		Assert.assertEquals("0b10000000", ByteArrayFormatter.displayByteBinary((byte) 128));
		Assert.assertEquals("0b01000000", ByteArrayFormatter.displayByteBinary((byte) 64));
		Assert.assertEquals("0b00100000", ByteArrayFormatter.displayByteBinary((byte) 32));
		Assert.assertEquals("0b00010000", ByteArrayFormatter.displayByteBinary((byte) 16));

		byte [] data = {5, 32, 3};
		// Each byte gets its own "0b" prefix, and the bytes are joined by single spaces.
		Assert.assertEquals("0b00000101 0b00100000 0b00000011",
				ByteArrayFormatter.displayByteArrayBinary(data));
	}
	
}
