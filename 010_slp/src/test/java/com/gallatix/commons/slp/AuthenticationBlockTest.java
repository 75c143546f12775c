/*
 * Exercises AuthenticationBlock against an SLPConfig with security enabled and a private and
 * public key loaded from classpath PEM files. Each block is built from a block structure
 * descriptor of 2, an SPI name, a timestamp and the bytes to sign. The tests check the signed
 * fields, the error codes for bad input, a write-then-read round trip through data streams,
 * verification against the signed and other data, and equals, hashCode and toString on a block and
 * its read-back copy.
 */
package com.gallatix.commons.slp;

import com.gallatix.commons.Constants;
import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * JUnit test for <tt>AuthenticationBlocks</tt>s
 * 
 */
public class AuthenticationBlockTest {
	/**
	 * Our <tt>Properties</tt>
	 */
	private Properties props;
	/**
	 * Our <tt>PropertiesParser</tt>
	 */
	private PropertiesParser parser;
	/**
	 * Our <tt>SLPConfig</tt>
	 */
	private SLPConfig config;

	/**
	 * Prepare for our test
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Before
	public void before() throws Exception {
		// Each test gets fresh Properties, parser and config; parse errors go into the local set,
		// which this method does not inspect.
		props = new Properties();
		props.setProperty("net.slp.securityEnabled", "true");
		props.setProperty("net.slp.privateKey.", "classpath:private.pem");
		props.setProperty("net.slp.privateKey.passwd", "changeme");
		props.setProperty("net.slp.publicKey.", "classpath:public.pem");
		Set<String> errors = new HashSet<String>();
		parser = new PropertiesParser(props, errors);
		config = new SLPConfig(parser);
	}

	/**
	 * Test constructor for <tt>AuthenticationBlock</tt>s
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkCtor() throws Exception {
		// Whole seconds, two minutes ahead, because the constructor refuses a timestamp that is
		// not in the future; at 1000000000 seconds the block gets 1000000120.
		int ts = (int) (System.currentTimeMillis() / 1000) + 120;
		byte[] data = "Hallo World".getBytes(Constants.UTF8);
		AuthenticationBlock authBlock = new AuthenticationBlock(config, 2,
				"ADDC_Security", ts, data);
		Assert.assertEquals("ADDC_Security", authBlock.getSPI());
		Assert.assertEquals(ts, authBlock.getTimestamp());
		Assert.assertNotNull(authBlock.getSignature());
		// Null data is accepted and still yields a signature.
		authBlock = new AuthenticationBlock(config, 2, "ADDC_Security", ts, null);
		Assert.assertEquals("ADDC_Security", authBlock.getSPI());
		Assert.assertEquals(ts, authBlock.getTimestamp());
		Assert.assertNotNull(authBlock.getSignature());
	}

	/**
	 * Test constructor for <tt>AuthenticationBlock</tt>s expecting failures
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkCtorFail() throws Exception {
		int ts = (int) (System.currentTimeMillis() / 1000) + 120;
		byte[] data = "Hallo World".getBytes(Constants.UTF8);

		try {
			// A descriptor other than 2 is refused with error code 16, and the message names the
			// one supported value.
			new AuthenticationBlock(config, 22, "ADDC_Security", ts, data);
			Assert.fail();
		} catch (ServiceLocationException e) {
			Assert.assertEquals("Only BSD 0x0002 (DSA) is supported. Error code: 16", e
					.getMessage());
			Assert.assertEquals(16, e.getErrorCode());
		}
		// A timestamp equal to the current second counts as not in the future and fails with the
		// same code 16 as a very old one such as 234.
		try {
			// now, not in the future
			new AuthenticationBlock(config, 2, "ADDC_Security",
					(int) (System.currentTimeMillis() / 1000), data);
			Assert.fail();
		} catch (ServiceLocationException e) {
			Assert.assertEquals(
					"Invalid timestamp, it must be in the future. Error code: 16", e
							.getMessage());
			Assert.assertEquals(16, e.getErrorCode());
		}
		try {
			// the year 1970
			new AuthenticationBlock(config, 2, "ADDC_Security", 234, data);
			Assert.fail();
		} catch (ServiceLocationException e) {
			Assert.assertEquals(
					"Invalid timestamp, it must be in the future. Error code: 16", e
							.getMessage());
			Assert.assertEquals(16, e.getErrorCode());
		}

		try {
			// The descriptor and timestamp here are valid, so the signing failure with code 7
			// comes from the unknown SPI alone.
			new AuthenticationBlock(config, 2, "gobbledegook", ts, data);
			Assert.fail();
		} catch (ServiceLocationException e) {
			Assert.assertEquals("Could not sign data Error code: 7", e
					.getMessage());
			Assert.assertEquals(7, e.getErrorCode());
		}
	}

	/**
	 * Test writing and reading <tt>AuthenticationBlock</tt>s to <tt>Streams</tt>
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkReversability() throws Exception {
		int ts = (int) (System.currentTimeMillis() / 1000) + 120;
		byte[] data = "Hallo World".getBytes(Constants.UTF8);
		AuthenticationBlock authBlock = new AuthenticationBlock(config, 2,
				"ADDC_Security", ts, data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream daos = new DataOutputStream(baos);
		// writeBlock and readBlock must agree on the field layout; the block read back with the
		// same config has to verify the original data.
		authBlock.writeBlock(daos);
		byte[] trans = baos.toByteArray();
		ByteArrayInputStream bais = new ByteArrayInputStream(trans);
		DataInputStream dais = new DataInputStream(bais);
		AuthenticationBlock authBlock2 = AuthenticationBlock
				.readBlock(config, dais);
		Assert.assertEquals("ADDC_Security", authBlock.getSPI());
		Assert.assertEquals(ts, authBlock.getTimestamp());
		Assert.assertTrue(authBlock2.verify(data));
		Assert.assertTrue(authBlock.verify(data));
	}

	/**
	 * Test for <tt>AuthenticationBlock</tt> verification failures
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkVerifyFail() throws Exception {
		int ts = (int) (System.currentTimeMillis() / 1000) + 120;
		byte[] data = "Hallo World".getBytes(Constants.UTF8);
		AuthenticationBlock authBlock = new AuthenticationBlock(config, 2,
				"ADDC_Security", ts, data);
		Assert.assertTrue(authBlock.verify(data));
		Assert.assertFalse(authBlock.verify("Hallo Jupiter".getBytes(Constants.UTF8)));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream daos = new DataOutputStream(baos);
		authBlock.writeBlock(daos);
		byte[] trans = baos.toByteArray();
		// The properties are changed after the first config exists and a second SLPConfig is built
		// from the same parser, with the public key pointing at a resource that does not exist;
		// the test expects the block read with config2 to fail verification with code 7.
		props.setProperty("net.slp.spi", "gobbledygook");
		props.setProperty("net.slp.publicKey.", "classpath:does-not.exist");
		SLPConfig config2 = new SLPConfig(parser);
		ByteArrayInputStream bais = new ByteArrayInputStream(trans);
		DataInputStream dais = new DataInputStream(bais);
		AuthenticationBlock authBlock2 = AuthenticationBlock.readBlock(
				config2, dais);
		try {
			authBlock2.verify(data);
			Assert.fail();
		} catch (ServiceLocationException e) {
			Assert.assertEquals(7, e.getErrorCode());
			// The SPI in the message is the one carried in the block, not the value set in
			// config2.
			Assert.assertEquals(
					"Could not verify data with SPI: ADDC_Security Error code: 7",
					e.getMessage());
		}
	}

	/**
	 * Test for <tt>equals</tt> / <tt>hashCode / toString</tt> for
	 * <tt>AuthenticationBlock</tt>s
	 * 
	 * @throws Exception
	 *             if anything goes wrong
	 */
	@Test
	public void checkEqualshashToString() throws Exception {
		int ts = (int) (System.currentTimeMillis() / 1000) + 120;
		byte[] data = "Hallo World".getBytes(Constants.UTF8);
		AuthenticationBlock authBlock = new AuthenticationBlock(config, 2,
				"ADDC_Security", ts, data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream daos = new DataOutputStream(baos);
		authBlock.writeBlock(daos);
		byte[] trans = baos.toByteArray();
		ByteArrayInputStream bais = new ByteArrayInputStream(trans);
		DataInputStream dais = new DataInputStream(bais);
		AuthenticationBlock authBlock2 = AuthenticationBlock
				.readBlock(config, dais);
		// The read-back copy must equal the original in both directions, with the same hash code
		// and the same toString.
		Assert.assertTrue(authBlock.equals(authBlock2));
		Assert.assertTrue(authBlock.equals(authBlock));
		Assert.assertTrue(authBlock2.equals(authBlock));
		Assert.assertEquals(authBlock.hashCode(), authBlock2.hashCode());
		Assert.assertEquals(authBlock.toString(), authBlock2.toString());
		Assert.assertFalse(authBlock.equals(null));
		Assert.assertFalse(authBlock.equals("gobbledegook"));
		// 2 minutes in the future, signing different data
		ts = (int) (System.currentTimeMillis() / 1000) + 120;
		data = "Hallo Jupiter".getBytes(Constants.UTF8);
		authBlock = new AuthenticationBlock(config, 2, "ADDC_Security", ts, data);
		Assert.assertFalse(authBlock.equals(authBlock2));
	}
}
