package com.gallatix.commons.passwd;

import com.gallatix.commons.Constants;
import com.gallatix.commons.codec.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encrypts passwords for properties files and decrypts them again.
 * <p>
 * An encrypted value is {@link Constants#ENC_PREFIX} followed by the Base64 of a random salt and
 * the AES cipher text. The AES key and IV are derived from the master key and the salt. The master
 * key is the content of {@link #getMasterKeyFile()} when that file exists, a built-in key
 * otherwise.
 */
public class PasswordEncryptor {
	private static final Logger LOGGER = LoggerFactory.getLogger(PasswordEncryptor.class);

	/** Name of the master key file in the user's home directory. */
	private static final String MASTER_KEY_FILE = ".pkey";

	private static final int SALT_LEN = 8;

	private static final int ITERATIONS = 1000;

	private static final String KDF = "PBKDF2WithHmacSHA256";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/** Key used while no master key file exists. */
	private static final char[] DEFAULT_KEY = "gallatix.commons.passwd.default".toCharArray();

	private final SecureRandom random = new SecureRandom();

	/**
	 * Encrypts a password. A value that already decrypts is returned unchanged.
	 *
	 * @param clear the clear password
	 * @return {@link Constants#ENC_PREFIX} followed by the Base64 of salt and cipher text
	 * @throws GeneralSecurityException if the cipher fails
	 */
	public String encrypt(final String clear) throws GeneralSecurityException {
		if (clear.startsWith(Constants.ENC_PREFIX)) {
			try {
				decrypt(clear);
				return clear;
			} catch (final GeneralSecurityException e) {
				LOGGER.debug("Value has the prefix but does not decrypt, encrypting it", e);
			}
		}

		final byte[] salt = new byte[SALT_LEN];
		random.nextBytes(salt);
		final byte[] cipherText = getCipher(Cipher.ENCRYPT_MODE, salt).doFinal(clear.getBytes(Constants.UTF8));

		final byte[] all = Arrays.copyOf(salt, SALT_LEN + cipherText.length);
		System.arraycopy(cipherText, 0, all, SALT_LEN, cipherText.length);
		return Constants.ENC_PREFIX + Base64.getInstance().encodeBase64(all);
	}

	/**
	 * Decrypts a password. A value without {@link Constants#ENC_PREFIX} is returned as it is.
	 *
	 * @param value the encrypted value
	 * @return the clear password
	 * @throws GeneralSecurityException if the value is no valid encrypted password
	 */
	public String decrypt(final String value) throws GeneralSecurityException {
		if (value == null || !value.startsWith(Constants.ENC_PREFIX)) {
			return value;
		}

		final byte[] all = Base64.getInstance().decodeBase64(value.substring(Constants.ENC_PREFIX.length()));
		if (all.length <= SALT_LEN) {
			throw new GeneralSecurityException("Invalid encrypted password, too short");
		}

		final byte[] salt = Arrays.copyOf(all, SALT_LEN);
		final byte[] clear = getCipher(Cipher.DECRYPT_MODE, salt).doFinal(all, SALT_LEN, all.length - SALT_LEN);
		return new String(clear, Constants.UTF8);
	}

	/**
	 * Writes a new random master key to {@link #getMasterKeyFile()}. Passwords encrypted before
	 * can no longer be decrypted.
	 *
	 * @throws IOException if the file cannot be written
	 */
	public void generateMasterKey() throws IOException {
		final byte[] key = new byte[32];
		random.nextBytes(key);
		final File file = getMasterKeyFile();
		Files.write(file.toPath(), Base64.getInstance().encodeBase64(key).getBytes(Constants.UTF8));
		LOGGER.info("Master key written to {}", file.getAbsolutePath());
	}

	/**
	 * @return the master key file, ".pkey" in the current user.home
	 */
	public File getMasterKeyFile() {
		return new File(System.getProperty("user.home"), MASTER_KEY_FILE);
	}

	private Cipher getCipher(final int mode, final byte[] salt) throws GeneralSecurityException {
		final PBEKeySpec spec = new PBEKeySpec(getMasterKey(), salt, ITERATIONS, 256);
		final byte[] keyAndIv = SecretKeyFactory.getInstance(KDF).generateSecret(spec).getEncoded();
		spec.clearPassword();

		final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(keyAndIv, 0, 16, "AES"), new IvParameterSpec(keyAndIv, 16, 16));
		return cipher;
	}

	private char[] getMasterKey() throws GeneralSecurityException {
		final File file = getMasterKeyFile();
		if (!file.isFile()) {
			return DEFAULT_KEY;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), Constants.UTF8).trim().toCharArray();
		} catch (final IOException e) {
			throw new GeneralSecurityException("Cannot read master key " + file, e);
		}
	}
}
