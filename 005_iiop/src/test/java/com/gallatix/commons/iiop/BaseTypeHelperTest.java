/*
 * Checks the conversions BaseTypeHelper makes between Java values and their IIOP forms. A null
 * string travels as the text "null", and a byte array travels with a leading zero byte. Each test
 * converts in both directions and then probes the null and empty cases.
 */
package com.gallatix.commons.iiop;

import com.gallatix.commons.Constants;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

/**
 * BaseTypeHelperTest
 */
public class BaseTypeHelperTest
{
    @Test
    public void checkStrings() throws Exception
    {
        String str = "Hello World";
        Assert.assertEquals(str, BaseTypeHelper.getIiopString(str));
        Assert.assertEquals(str, BaseTypeHelper.getNativeString(str));
        // Null maps to the literal "null", and "null" maps back to null, so the two mappings undo
        // each other for the null case.
        Assert.assertEquals("null", BaseTypeHelper.getIiopString(null));
        Assert.assertNull(BaseTypeHelper.getNativeString("null"));
    }

    @Test
    public void checkStringArrays() throws Exception
    {
        String[] javaStr = { "Hello World", null, "Hallo Jupiter" };
        String[] iiopStr = { "Hello World", "null", "Hallo Jupiter" };
        Assert.assertTrue(Arrays.equals(iiopStr, BaseTypeHelper.getIiopStringArray(javaStr)));
        Assert.assertTrue(Arrays.equals(javaStr, BaseTypeHelper.getNativeStringArray(iiopStr)));
        // A null array becomes an empty array rather than null, while the reverse direction turns
        // an empty array into null.
        Assert.assertEquals(0, BaseTypeHelper.getIiopStringArray(null).length);
        Assert.assertNull(BaseTypeHelper.getNativeStringArray(new String[0]));
    }

    @Test
    public void checkByteArrays() throws Exception
    {
        byte[] javaBa = "Hello World".getBytes(Constants.UTF8);
        // The IIOP form is the same bytes with one zero byte in front; getNativeByteArray strips
        // that byte to give back javaBa.
        byte[] iiopBa = "\0Hello World".getBytes(Constants.UTF8);
        Assert.assertTrue(Arrays.equals(iiopBa, BaseTypeHelper.getIiopByteArray(javaBa)));
        Assert.assertTrue(Arrays.equals(javaBa, BaseTypeHelper.getNativeByteArray(iiopBa)));
        Assert.assertEquals(0, BaseTypeHelper.getIiopByteArray(null).length);

        // A lone zero byte is a marker with no payload, so it yields a zero-length array, whereas
        // a zero-length input has no marker at all and yields null.
        byte[] empty = new byte[] { 0 };
        Assert.assertTrue(Arrays.equals(new byte[0], BaseTypeHelper.getNativeByteArray(empty)));
        Assert.assertEquals(0, BaseTypeHelper.getNativeByteArray(empty).length);
        Assert.assertNull(BaseTypeHelper.getNativeByteArray(new byte[0]));
    }
}
