package com.gallatix.commons.codec;

/**
 * Encodes bytes to Base64 text and decodes it back (RFC 4648 alphabet, padded output). Decoding
 * accepts a last group without its "=" padding.
 */
public final class Base64 {
	/** The unique instance of this class. */
	private static final Base64 INSTANCE = new Base64();

	/** Message for a text whose length cannot hold whole bytes. */
	private static final String BAD_LENGTH = "Base64 String length must be a multiple of four.";

	private Base64() {
	}

	/**
	 * Returns the unique instance of this class.
	 *
	 * @return the instance
	 */
	public static Base64 getInstance() {
		return INSTANCE;
	}

	/**
	 * Encodes the bytes.
	 *
	 * @param data the bytes to encode, not null
	 * @return the Base64 text, "" for no bytes
	 * @throws NullPointerException if data is null
	 */
	public String encodeBase64(final byte[] data) {
		if (data == null) {
			throw new NullPointerException();
		}
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Decodes Base64 text.
	 *
	 * @param data the Base64 text
	 * @return the decoded bytes
	 * @throws EncodingException if the length is wrong or a character is not Base64
	 */
	public byte[] decodeBase64(final String data) throws EncodingException {
		int length = data.length();
		while (length > 0 && data.charAt(length - 1) == '=') {
			length--;
		}
		// A last group of one character cannot hold a whole byte.
		if (length % 4 == 1) {
			throw new EncodingException(BAD_LENGTH);
		}
		try {
			return java.util.Base64.getDecoder().decode(data);
		} catch (final IllegalArgumentException e) {
			throw new EncodingException(e.getMessage());
		}
	}
}
