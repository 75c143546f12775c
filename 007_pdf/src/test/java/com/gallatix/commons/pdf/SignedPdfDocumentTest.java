/*
 * Loads a private key and its certificate's public key from a test keystore and writes a
 * random-noise PNG. It draws that image on four pages of a PdfDocument that carries a PdfSignature
 * and saves the document to a file. It then reloads the raw bytes and checks the size, page count,
 * DocMDP permission and the single signature's byte range. Finally it verifies the signature value
 * over both signed ranges with the public key.
 */
package com.gallatix.commons.pdf;

import com.gallatix.commons.Constants;
import com.gallatix.commons.convertion.PageUnit;
import com.gallatix.commons.security.callbacks.SimplePasswordCallbackHandler;
import com.gallatix.commons.security.keys.KeyStoreLoader;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A document signed on saving to a file reads back certified with DocMDP 2, and its signature
 * verifies with the public key over the signed byte range.
 */
public class SignedPdfDocumentTest {

	/**
	 * Both files go under target, so each run overwrites the output of the last.
	 */
	private static final String NOISE_PNG = "target/noise.png";
	private static final String SIGNED_DOC = "target/signed_large.pdf";

	@Test
	public void checkSignedFileVerifies() throws Exception {
		SimplePasswordCallbackHandler spch = new SimplePasswordCallbackHandler();
		spch.setPassword("test-password");
		KeyStore keyStore = new KeyStoreLoader("classpath:test.jks", spch).getKeyStore();
		PrivateKey privateKey = (PrivateKey) keyStore.getKey("test", "test-password".toCharArray());
		RSAPublicKey publicKey = (RSAPublicKey) keyStore.getCertificate("test").getPublicKey();

		// Noise does not compress: four copies make the file larger than pdfbox's 4 MB read cache.
		BufferedImage noise = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
		// A fixed seed makes the noise, and so the file size, the same on every run.
		Random random = new Random(7);
		for (int x = 0; x < 600; x++) {
			for (int y = 0; y < 600; y++) {
				noise.setRGB(x, y, random.nextInt());
			}
		}
		ImageIO.write(noise, "png", new File(NOISE_PNG));

		PdfPageDef pageDef = new PdfPageDef(PDRectangle.A4, 15, 15, 15, 15, 0, 1.25f, PageUnit.MM);
		PdfDocument doc = new PdfDocument(pageDef, new PdfSignature(privateKey, "Example Labs", "Test Signing"), null, 0);
		// Each pass draws one image and then opens a new page, so the saved document is expected
		// to hold five pages, the last one empty.
		for (int i = 0; i < 4; i++) {
			doc.drawImageFitToPage(NOISE_PNG, false, Color.BLACK, 0f, null, null);
			doc.newPage();
		}
		doc.save(SIGNED_DOC);
		doc.close();

		byte[] content = Files.readAllBytes(new File(SIGNED_DOC).toPath());
		// Guards the premise of the test: the file must be larger than the read cache for the
		// large-file path to be exercised at all.
		assertTrue(content.length > 4 * Constants.ONE_MEGA_BYTE);
		try (PDDocument signed = PDDocument.load(content)) {
			assertEquals(5, signed.getNumberOfPages());
			// getMDPPermission returns 0 when the catalog has no DocMDP entry, so 2 here shows
			// that the Perms entry written by PdfSignature survived the save.
			assertEquals(2, PdfSignature.getMDPPermission(signed));

			List<PDSignature> signatures = signed.getSignatureDictionaries();
			assertEquals(1, signatures.size());
			int[] byteRange = signatures.get(0).getByteRange();
			// The second range must end exactly at the end of the file, so the signature covers
			// everything except the Contents gap.
			assertEquals(content.length, byteRange[2] + byteRange[3]);

			// The three-argument PdfSignature constructor used above signs with DEFAULT_ALGORITHM,
			// so the verifier must use the same name.
			Signature verifier = Signature.getInstance(PdfSignature.DEFAULT_ALGORITHM);
			verifier.initVerify(publicKey);
			// The two ranges are fed in file order, skipping the Contents gap, exactly as the
			// signer received them.
			verifier.update(content, byteRange[0], byteRange[1]);
			verifier.update(content, byteRange[2], byteRange[3]);
			// The reserved contents are zero padded; the signature is as long as the modulus.
			byte[] value = Arrays.copyOf(signatures.get(0).getContents(content), (publicKey.getModulus().bitLength() + 7) / 8);
			assertTrue(verifier.verify(value));
		}
	}
}
