package com.gallatix.commons.io;

import com.gallatix.commons.Constants;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import org.apache.commons.lang.RandomStringUtils;
import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

public class InputStreamReaderTest {
	
	/**
	 * The terminator is the three-byte sequence CR LF CR, not plain CRLF. The reader receives it
	 * as a parameter and has no built-in line ending.
	 */
	private static final byte[] EOL = "\r\n\r".getBytes(Constants.UTF8);
	
	/**
	 * The UTF-8 byte order mark. Decoding it and calling getBytes(UTF8) gives back these same
	 * three bytes.
	 */
	private static final byte[] BOM = new byte[] {(byte)0xEF, (byte)0xBB, (byte)0xBF};
	private static final String BSTR = new String(BOM, Constants.UTF8);
	
	/**
	 * The last line has no terminator, so readLine must still return it at end of stream.
	 */
	private static final String STR = 
		  "Hallo World" + "\r\n\r" 
		+ "Hallo Mars" + "\r\n\r"
		+ "Hallo Jupiter";
	
	private InputStreamReader reader;
	
	
	@After
	public void after() throws Exception {
		this.reader.close();
		this.reader = null;
	}
	

	@Test
	public void checkReadLines() throws Exception {
		this.reader = getInputStreamReader(false, Constants.UTF8, STR);
		String l1 = new String(reader.readLine(), Constants.UTF8);
		// Length 11 shows that the terminator bytes are stripped from the returned line.
		Assert.assertEquals(11, l1.length());
		String l2 = new String(reader.readLine(), Constants.UTF8);
		String l3 = new String(reader.readLine(), Constants.UTF8);
		Assert.assertEquals("Hallo World", l1);
		Assert.assertEquals("Hallo Mars", l2);
		Assert.assertEquals("Hallo Jupiter", l3);
	}
	

	@Test
	public void checkReadLinesNotUtf8() throws Exception {
		Charset charset = Charset.forName("ISO-8859-1");
		this.reader = getInputStreamReader(false, charset, STR);
		String l1 = new String(reader.readLine(), charset);
		Assert.assertEquals(11, l1.length());
		String l2 = new String(reader.readLine(), charset);
		String l3 = new String(reader.readLine(), charset);
		Assert.assertEquals("Hallo World", l1);
		Assert.assertEquals("Hallo Mars", l2);
		Assert.assertEquals("Hallo Jupiter", l3);
	}
	

	@Test
	public void checkReadLinesNotUtf8ShortStr() throws Exception {
		Charset cset = Charset.forName("ISO-8859-1");
		// "bd" is shorter than the three-byte terminator and "bde" is exactly as long. Both must
		// come back whole as one line.
		this.reader = getInputStreamReader(false, cset, "bd");
		String l1 = new String(reader.readLine(), cset);
		Assert.assertEquals(2, l1.length());
		Assert.assertEquals("bd", l1);
		
		this.reader = getInputStreamReader(false, cset, "bde");
		l1 = new String(reader.readLine(), cset);
		Assert.assertEquals(3, l1.length());
		Assert.assertEquals("bde", l1);
	}
	
	
	@Test
	public void checkReadLinesBom() throws Exception {
		this.reader = getInputStreamReader(true, Constants.UTF8, STR);
		String l1 = new String(reader.readLine(), Constants.UTF8);
		// With a BOM present, the first line is still 11 characters, so the BOM is not part of it.
		Assert.assertEquals(11, l1.length());
		String l2 = new String(reader.readLine(), Constants.UTF8);
		String l3 = new String(reader.readLine(), Constants.UTF8);
		Assert.assertEquals("Hallo World", l1);
		Assert.assertEquals("Hallo Mars", l2);
		Assert.assertEquals("Hallo Jupiter", l3);
	}

	
	@Test
	public void checkReadEmpty() throws Exception {
		this.reader = getInputStreamReader(false, Constants.UTF8, "");
		// Empty input gives null, not an empty array. The same holds below when only a BOM is
		// present.
		Assert.assertNull(reader.readLine());
	}
	
	
	@Test
	public void checkReadEmptyBom() throws Exception {
		this.reader = getInputStreamReader(true, Constants.UTF8, "");
		Assert.assertNull(reader.readLine());
	}
	
	
	@Test
	public void checkSkipReadLine() throws Exception {
		this.reader = getInputStreamReader(false, Constants.UTF8, STR);
		// Each skip of 6 bytes passes "Hallo ". Because readLine consumes the terminator, the next
		// skip again starts at "Hallo ".
		Assert.assertEquals(6, reader.skipBytes(6));
		Assert.assertEquals(6, reader.getPosition());
		String l1 = new String(reader.readLine(), Constants.UTF8);
		Assert.assertEquals(6, reader.skipBytes(6));
		String l2 = new String(reader.readLine(), Constants.UTF8);
		Assert.assertEquals(6, reader.skipBytes(6));
		String l3 = new String(reader.readLine(), Constants.UTF8);
		Assert.assertEquals("World", l1);
		Assert.assertEquals("Mars", l2);
		Assert.assertEquals("Jupiter", l3);
	}
	
	
	@Test
	public void checkReadBlankLine() throws Exception {
		this.reader = getInputStreamReader(false, Constants.UTF8, "head\r\n\r\r\n\rtail");
		Assert.assertEquals("head", new String(reader.readLine(), Constants.UTF8));
		Assert.assertEquals(0, reader.readLine().length);
		Assert.assertEquals("tail", new String(reader.readLine(), Constants.UTF8));
		Assert.assertNull(reader.readLine());
	}


	@Test
	public void checkPositionAfterSkipAndLine() throws Exception {
		this.reader = getInputStreamReader(false, Constants.UTF8, STR);
		reader.skipBytes(6);
		reader.readLine();
		// "Hallo " skipped, then "World" and its terminator read.
		Assert.assertEquals(14, reader.getPosition());
	}


	@Test
	public void checkEnsureBufferSize() throws Exception {
		// A long random line, per the test name, should force the reader to enlarge its line
		// buffer. Non-ASCII characters encode to more than one byte each.
		String str = RandomStringUtils.random(130);
		this.reader = getInputStreamReader(false, Constants.UTF8, str + "\r\n\r");
		Assert.assertEquals(0, reader.getPosition());
		byte[] data = reader.readLine();
		String l1 = new String(data, Constants.UTF8);
		// The position counts bytes, not characters, and includes the stripped terminator:
		// data.length + 3.
		Assert.assertEquals(data.length + EOL.length, reader.getPosition());
		Assert.assertEquals(str.length(), l1.length());
		Assert.assertEquals(str, l1);
		// Nothing follows the final terminator, so the next call returns null rather than an empty
		// line.
		Assert.assertNull(reader.readLine());
	}
	

	@Test
	public void checkEnsureBufferSizeBom() throws Exception {
		String str = RandomStringUtils.random(130);
		this.reader = getInputStreamReader(true, Constants.UTF8, str + "\r\n\r");
		Assert.assertEquals(0, reader.getPosition());
		byte[] data = reader.readLine();
		String l1 = new String(data, Constants.UTF8);
		// The position also counts the three BOM bytes, although they are never returned.
		Assert.assertEquals(data.length + BOM.length + EOL.length, reader.getPosition());
		Assert.assertEquals(str.length(), l1.length());
		Assert.assertEquals(str, l1);
		Assert.assertNull(reader.readLine());
	}
	
	
	private InputStreamReader getInputStreamReader(boolean withBom, Charset charset, String text) {
		StringBuilder sb = new StringBuilder();
		if (withBom) {
			sb.append(BSTR);
		}
		sb.append(text);
		
		byte[] buf = sb.toString().getBytes(charset);
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		return new InputStreamReader(InputStreamReaderTest.EOL, charset, bais);
	}
}
