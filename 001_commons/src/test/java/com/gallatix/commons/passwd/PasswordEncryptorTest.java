/*
 * Checks PasswordEncryptor's round trips with and without a master key, across two instances, and
 * its handling of input that is already encrypted, plain, or malformed. user.home is pointed at
 * "target" for the whole class and restored afterwards, and target/.pkey is deleted before each
 * test so a key written by an earlier test does not carry over. Encrypted values carry an "enc:"
 * prefix followed by Base64 text, and decrypt reports bad input as GeneralSecurityException
 * subtypes.
 */
package com.gallatix.commons.passwd;

import com.gallatix.commons.codec.EncodingException;

import java.io.File;
import java.security.GeneralSecurityException;

import javax.crypto.IllegalBlockSizeException;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PasswordEncryptorTest {
	private static String userHome;

	private PasswordEncryptor encryptor;

	@BeforeClass
	public static void beforeClass() throws Exception {
		// The real value is saved so afterClass can put it back; later tests in the same JVM would
		// otherwise see "target" as the home directory.
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", "target");
	}

	@AfterClass
	public static void afterClass() {
		System.setProperty("user.home", userHome);
	}

	@Before
	public void before() throws Exception {
		encryptor = new PasswordEncryptor();

		File mk = new File("target/.pkey");
		if (mk.exists()) {
			mk.delete();
		}
	}

	@Test
	public void checkSymetryNoMk() throws Exception {
		String pass = "velorin";

		String enc = encryptor.encrypt(pass);
		String dec = encryptor.decrypt(enc);
		Assert.assertEquals(pass, dec);
	}

	@Test
	public void checkSymetryNoMkDefCtor() throws Exception {
		encryptor = new PasswordEncryptor();
		String pass = "velorin";

		String enc = encryptor.encrypt(pass);
		String dec = encryptor.decrypt(enc);
		Assert.assertEquals(pass, dec);
		// Built with no arguments, the encryptor still names its master key file ".pkey".
		Assert.assertEquals(".pkey", encryptor.getMasterKeyFile().getName());

		String enc2 = encryptor.encrypt(enc);
		Assert.assertEquals(enc, enc2);
	}

	@Test
	public void checkSymmetryAcrossInstancesNoMk() throws Exception {
		String pass = "velorin";
		// A second instance must decrypt what the first encrypted, and the reverse, so decryption
		// cannot depend on state held only by the instance that encrypted.
		PasswordEncryptor encryptor2 = new PasswordEncryptor();

		String enc = encryptor.encrypt(pass);
		String dec = encryptor2.decrypt(enc);
		Assert.assertEquals(pass, dec);

		enc = encryptor2.encrypt(pass);
		dec = encryptor.decrypt(enc);
		Assert.assertEquals(pass, dec);
	}

	@Test
	public void checkSymetryNoMkEncPass() throws Exception {
		// The plaintext begins with "enc:" but is not valid ciphertext (decrypting it directly
		// throws, see checkDecryptGarbageBadEncoding), so a passing round trip shows encrypt does
		// not skip a value on its prefix alone.
		String pass = "enc:{}[]¿1!%$&ñéóítr";

		String enc = encryptor.encrypt(pass);
		String dec = encryptor.decrypt(enc);
		Assert.assertEquals(pass, dec);
	}

	@Test
	public void checkSymmetryAcrossInstancesNoMkEncPass() throws Exception {
		String pass = "enc:{}[]¿1!%$&ñéóítr";
		PasswordEncryptor encryptor2 = new PasswordEncryptor();

		String enc = encryptor.encrypt(pass);
		String dec = encryptor2.decrypt(enc);
		Assert.assertEquals(pass, dec);

		enc = encryptor2.encrypt(pass);
		dec = encryptor.decrypt(enc);
		Assert.assertEquals(pass, dec);
	}

	@Test
	public void checkSymetryWithMk() throws Exception {
		// The key is created here because before removes any key file, so each test that needs one
		// must generate it itself.
		encryptor.generateMasterKey();
		String pass = "velorin";

		String enc = encryptor.encrypt(pass);
		String dec = encryptor.decrypt(enc);
		Assert.assertEquals(pass, dec);
	}

	@Test
	public void testSymmetryAcrossInstancesWithMk() throws Exception {
		encryptor.generateMasterKey();
		String pass = "velorin";
		// encryptor2 is built only after generateMasterKey, so both instances exist with the key
		// file present.
		PasswordEncryptor encryptor2 = new PasswordEncryptor();

		String enc = encryptor.encrypt(pass);
		String dec = encryptor2.decrypt(enc);
		Assert.assertEquals(pass, dec);

		enc = encryptor2.encrypt(pass);
		dec = encryptor.decrypt(enc);
		Assert.assertEquals(pass, dec);
	}

	@Test
	public void checkSymetryWithMkEncPass() throws Exception {
		encryptor.generateMasterKey();
		String pass = "enc:" + "{}[]¿1!%$&ñéóítr";

		String enc = encryptor.encrypt(pass);
		String dec = encryptor.decrypt(enc);
		Assert.assertEquals(pass, dec);
	}

	@Test
	public void testSymmetryAcrossInstancesWithMkEncPass() throws Exception {
		encryptor.generateMasterKey();
		String pass = "enc:" + "{}[]¿1!%$&ñéóítr";
		PasswordEncryptor encryptor2 = new PasswordEncryptor();

		String enc = encryptor.encrypt(pass);
		String dec = encryptor2.decrypt(enc);
		Assert.assertEquals(pass, dec);

		enc = encryptor2.encrypt(pass);
		dec = encryptor.decrypt(enc);
		Assert.assertEquals(pass, dec);
	}

	@Test
	public void checkNonRepeatable() throws Exception {
		String pass = "velorin";

		// Encrypting the same text twice must give different strings, so ciphertext can be checked
		// only by decrypting it, never by comparing strings; repeating the check makes an
		// accidental pass less likely.
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		Assert.assertFalse(encryptor.encrypt(pass).equals(encryptor.encrypt(pass)));
		
	}

	@Test
	public void checkReEncryptEncrypted() throws Exception {
		String pass = "velorin";

		String enc = encryptor.encrypt(pass);
		// An already encrypted value comes back from encrypt unchanged instead of being encrypted
		// a second time, and it still decrypts to the original.
		String denc = encryptor.encrypt(enc);
		Assert.assertEquals(enc, denc);
		Assert.assertEquals(pass, encryptor.decrypt(denc));
	}

	@Test
	public void checkDecryptPlain() throws Exception {
		String pass = "velorin";

		// A value without the "enc:" prefix counts as plain and is returned as it is.
		String dec = encryptor.decrypt(pass);
		Assert.assertEquals(pass, dec);
	}

	@Test
	public void checkDecryptGarbage() throws Exception {
		// The 31 Base64 characters decode to 23 bytes, and the failure surfaces as
		// IllegalBlockSizeException rather than as a length message.
		String pass = "enc:" + "isuerhwkcjnfwk6h538475y3n9tgwei";

		try {
			encryptor.decrypt(pass);
			Assert.fail();
		} catch (GeneralSecurityException e) {
			Assert.assertTrue(e instanceof IllegalBlockSizeException);
		}
	}

	@Test
	public void checkDecryptGarbagelessThanSaltLen() throws Exception {
		// Five Base64 characters leave a last group of one, which cannot hold a byte, so the length
		// check fails before any decryption.
		String pass = "enc:" + "velor";

		try {
			encryptor.decrypt(pass);
			Assert.fail();
		} catch (GeneralSecurityException e) {
			Assert.assertEquals("Base64 String length must be a multiple of four.", e.getMessage());
		}
	}
	
	@Test
	public void checkDecryptGarbageSaltLen() throws Exception {
		// Eight Base64 characters decode to 6 bytes, which decrypt rejects with its too-short
		// message.
		String pass = "enc:" + "velorinx";

		try {
			encryptor.decrypt(pass);
			Assert.fail();
		} catch (GeneralSecurityException e) {
			Assert.assertEquals("Invalid encrypted password, too short", e.getMessage());
		}
	}
	
	@Test
	public void checkDecryptGarbageGtSaltLen() throws Exception {
		// Fourteen characters decode to 10 bytes (twelve give 9 and the last two give 1), which is
		// not rejected as too short, so the failure instead arrives as IllegalBlockSizeException.
		String pass = "enc:" + "velorinx123456";

		try {
			encryptor.decrypt(pass);
			Assert.fail();
		} catch (GeneralSecurityException e) {
			Assert.assertTrue(e instanceof IllegalBlockSizeException);
		}
	}

	@Test
	public void checkDecryptGarbageBadEncoding() throws Exception {
		// Characters outside the Base64 alphabet fail during decoding as EncodingException, which
		// this catch shows is a kind of GeneralSecurityException.
		String pass = "enc:" + "{}[]¿1!%$&ñéóítr";

		try {
			encryptor.decrypt(pass);
			Assert.fail();
		} catch (GeneralSecurityException e) {
			Assert.assertTrue(e instanceof EncodingException);
		}
	}
	

}
