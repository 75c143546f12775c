package com.gallatix.commons.mime;

import com.gallatix.commons.properties.PropertiesLoader;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;

/**
 * The Class MimeTypeHelper.
 */
public final class MimeTypeHelper {
	private static final String MIMETYPES_FILE = "classpath:mime.types";
	private static final String MIMEEXT_FILE = "classpath:mime.extensions";
	/**
	 * Loaded eagerly at class initialization. A load failure surfaces as
	 * ExceptionInInitializerError on first use of the class.
	 */
	private static final MimeTypeHelper INSTANCE = new MimeTypeHelper();

	private final Properties mimeTypes;
	private final Properties reverseLookup;

	/**
	 * Gets the single instance of MimeTypeHelper.
	 *
	 * @return single instance of MimeTypeHelper
	 */
	public static MimeTypeHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Gets the mime type for extension.
	 *
	 * @param extension the extension
	 * @return the mime type for extension
	 */
	public String getMimeTypeForExtension(final String extension) {
		// English locale lowercasing avoids locale-specific case rules, for example "PDF" becomes
		// "pdf". Keys are bare extensions without the dot.
		return mimeTypes.getProperty(extension.toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Gets the mime type for file.
	 *
	 * @param file the file
	 * @return the mime type for file
	 */
	public String getMimeTypeForFile(final File file) {
		return mimeTypes.getProperty(FilenameUtils.getExtension(file.getName()).toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Gets the extension for mime type.
	 *
	 * @param mimeType the mime type
	 * @return the extension for mime type
	 */
	public String getExtensionForMimeType(final String mimeType) {
		// The MIME type is not lowercased, so its case must match the key in the extensions file.
		return reverseLookup.getProperty(mimeType);
	}

	/**
	 * Gets the mime type for file name.
	 *
	 * @param fileName the file name
	 * @return the mime type for file name
	 */
	public String getMimeTypeForFileName(final String fileName) {
		return mimeTypes.getProperty(FilenameUtils.getExtension(fileName).toLowerCase(Locale.ENGLISH));
	}

	private MimeTypeHelper() {
		try {
			// Both files must load, otherwise construction fails.
			mimeTypes = PropertiesLoader.getInstance().load(MIMETYPES_FILE);
			reverseLookup = PropertiesLoader.getInstance().load(MIMEEXT_FILE);
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}
}
