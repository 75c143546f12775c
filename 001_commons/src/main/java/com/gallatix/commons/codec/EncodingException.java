/*
 * Message-only checked exception extending GeneralSecurityException, so handlers catching security
 * exceptions also receive it.
 */
package com.gallatix.commons.codec;

import java.security.GeneralSecurityException;

public class EncodingException extends GeneralSecurityException {

	private static final long serialVersionUID = -4153334165139993779L;

	public EncodingException(final String message) {
		super(message);
	}

}
