package com.gallatix.commons.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Calendar;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Signs a PDF document with a private key. Only the key is known, no certificate, so the
 * signature contents are the bytes of the JCA signature algorithm over the signed byte range;
 * they verify with the public half of the key. The document is certified with DocMDP permission
 * 2: filling in forms and signing are the only changes allowed afterwards.
 */
public class PdfSignature implements SignatureInterface {

	private static final Logger LOGGER = LoggerFactory.getLogger(PdfSignature.class);

	/**
	 * The JCA algorithm used when none is given.
	 */
	public static final String DEFAULT_ALGORITHM = "SHA256withRSA";

	/**
	 * The DocMDP permission set on a signed document.
	 */
	private static final int MDP_PERMISSION = 2;

	private final PrivateKey privateKey;
	private final String name;
	private final String reason;
	private final String algorithm;

	/**
	 * Constructor with the default algorithm
	 *
	 * @param privateKey - the key to sign with
	 * @param name - name of the signer
	 * @param reason - reason for signing
	 */
	public PdfSignature(final PrivateKey privateKey, final String name, final String reason) {
		this(privateKey, name, reason, DEFAULT_ALGORITHM);
	}

	/**
	 * Constructor
	 *
	 * @param privateKey - the key to sign with
	 * @param name - name of the signer
	 * @param reason - reason for signing
	 * @param algorithm - the JCA name of the signature algorithm, checked only when signing
	 */
	public PdfSignature(final PrivateKey privateKey, final String name, final String reason, final String algorithm) {
		super();
		this.privateKey = privateKey;
		this.name = name;
		this.reason = reason;
		this.algorithm = algorithm;
	}

	/**
	 * Signs the content with the private key.
	 *
	 * @param content - the signed byte range of the document
	 *
	 * @return the signature bytes
	 *
	 * @throws IOException if the content cannot be read or the signing fails; a failed signing
	 *             has the GeneralSecurityException as its cause
	 */
	@Override
	public byte[] sign(final InputStream content) throws IOException {
		try {
			Signature signature = Signature.getInstance(this.algorithm);
			signature.initSign(this.privateKey);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = content.read(buffer)) != -1) {
				signature.update(buffer, 0, read);
			}
			return signature.sign();
		} catch (GeneralSecurityException ex) {
			throw new IOException("Cannot sign with " + this.algorithm, ex);
		}
	}

	/**
	 * Adds a detached signature with DocMDP permission 2 to the document. The signing itself
	 * happens when the caller saves the document incrementally.
	 *
	 * @param document - the document to sign
	 * @param output - the stream the document will be saved to
	 *
	 * @throws IOException
	 */
	public void signDetached(final PDDocument document, final OutputStream output) throws IOException {
		PDSignature signature = new PDSignature();
		signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
		// The contents are a bare signature value, not a PKCS#7 structure.
		signature.setSubFilter(PDSignature.SUBFILTER_ADBE_X509_RSA_SHA1);
		signature.setName(this.name);
		signature.setReason(this.reason);
		signature.setSignDate(Calendar.getInstance());

		setMDPPermission(document, signature, MDP_PERMISSION);
		document.addSignature(signature, this);
		LOGGER.info("Added signature of {} for {} with {}", this.name, this.reason, this.algorithm);
	}

	/**
	 * Reads the DocMDP permission of a document.
	 *
	 * @param document - the document
	 *
	 * @return the P value of the DocMDP transform, or 0 if the document has none
	 */
	public static int getMDPPermission(final PDDocument document) {
		COSDictionary perms = document.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.PERMS);
		if (perms == null) {
			return 0;
		}
		COSDictionary signature = perms.getCOSDictionary(COSName.DOCMDP);
		if (signature == null) {
			return 0;
		}
		COSBase base = signature.getDictionaryObject(COSName.REFERENCE);
		if (base instanceof COSArray) {
			COSArray references = (COSArray) base;
			for (int i = 0; i < references.size(); i++) {
				// getObject resolves an indirect reference, as a saved document holds them.
				COSBase reference = references.getObject(i);
				if (reference instanceof COSDictionary
						&& COSName.DOCMDP.equals(((COSDictionary) reference).getCOSName(COSName.TRANSFORM_METHOD))) {
					COSDictionary params = ((COSDictionary) reference).getCOSDictionary(COSName.TRANSFORM_PARAMS);
					if (params != null) {
						// An absent P means 2 in the PDF specification.
						return params.getInt(COSName.P, MDP_PERMISSION);
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Certifies the document: the signature gets a DocMDP reference and the catalog's Perms
	 * names the signature.
	 */
	private static void setMDPPermission(final PDDocument document, final PDSignature signature, final int permission) {
		COSDictionary params = new COSDictionary();
		params.setItem(COSName.TYPE, COSName.getPDFName("TransformParams"));
		params.setInt(COSName.P, permission);
		params.setName(COSName.V, "1.2");

		COSDictionary reference = new COSDictionary();
		reference.setItem(COSName.TYPE, COSName.SIG_REF);
		reference.setItem(COSName.TRANSFORM_METHOD, COSName.DOCMDP);
		reference.setItem(COSName.DIGEST_METHOD, COSName.DIGEST_SHA256);
		reference.setItem(COSName.TRANSFORM_PARAMS, params);

		COSArray references = new COSArray();
		references.add(reference);
		signature.getCOSObject().setItem(COSName.REFERENCE, references);

		COSDictionary catalog = document.getDocumentCatalog().getCOSObject();
		COSDictionary perms = new COSDictionary();
		perms.setItem(COSName.DOCMDP, signature);
		catalog.setItem(COSName.PERMS, perms);
		catalog.setNeedToBeUpdated(true);
		perms.setNeedToBeUpdated(true);
	}
}
