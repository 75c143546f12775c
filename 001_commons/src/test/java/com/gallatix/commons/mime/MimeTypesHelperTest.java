/*
 * Tests for the singleton MimeTypeHelper, reached through getInstance() each time. Four lookups
 * are covered: extension to MIME type, MIME type back to extension, a File to its type, and a file
 * name string to its type.
 */
package com.gallatix.commons.mime;

import java.io.File;

import org.junit.Assert;
import org.junit.Test;

public class MimeTypesHelperTest {

  public MimeTypesHelperTest() {
    super();
  }


  @Test
  public void checkForExtension() throws Exception {
    Assert.assertEquals("text/x-sfv",
        MimeTypeHelper.getInstance().getMimeTypeForExtension("sfv"));
    Assert.assertEquals("application/vnd.oasis.opendocument.presentation-template",
        MimeTypeHelper.getInstance().getMimeTypeForExtension("otp"));
    Assert.assertEquals("application/msword",
        MimeTypeHelper.getInstance().getMimeTypeForExtension("doc"));
    Assert.assertEquals("application/xml",
        MimeTypeHelper.getInstance().getMimeTypeForExtension("xml"));
  }


  @Test
  public void checkReverseLookup() throws Exception {
    // Each expected extension here matches a pair in checkForExtension, so for these four pairs
    // the two lookups must round-trip.
    Assert.assertEquals("sfv",
        MimeTypeHelper.getInstance().getExtensionForMimeType("text/x-sfv"));
    Assert.assertEquals("otp",
        MimeTypeHelper.getInstance().getExtensionForMimeType(
            "application/vnd.oasis.opendocument.presentation-template"));
    Assert.assertEquals("doc",
        MimeTypeHelper.getInstance().getExtensionForMimeType("application/msword"));
    Assert.assertEquals("xml",
        MimeTypeHelper.getInstance().getExtensionForMimeType("application/xml"));
  }


  @Test
  public void checkFromFile() {
    // The paths are relative to the working directory the tests run in. The expected types are the
    // usual ones for the .docx and .mp4 extensions.
    File f = new File("target/classes/test.docx");
    Assert.assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        MimeTypeHelper.getInstance().getMimeTypeForFile(f));

    f = new File("target/classes/test.mp4");
    Assert.assertEquals("video/mp4", MimeTypeHelper.getInstance().getMimeTypeForFile(f));
  }


  @Test
  public void chechFromFileName() throws Exception {
    // The directory part of the name must not affect the result; a name ending in .bin is expected
    // to give application/octet-stream.
    Assert.assertEquals("application/octet-stream",
        MimeTypeHelper.getInstance().getMimeTypeForFileName("somewhere/on/the/computer.bin"));
  }

}
