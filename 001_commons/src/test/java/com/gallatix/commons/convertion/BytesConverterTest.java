/*
 * Exercises BytesConverter's conversions between primitives and byte arrays. The little-endian
 * readers must accept only arrays of exactly their width and must throw IllegalArgumentException
 * otherwise. The int, long, boolean, syncsafe and char conversions are checked by converting a
 * value and reading it back, in some tests from an offset inside a larger array.
 */
package com.gallatix.commons.convertion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallatix.commons.Constants;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class BytesConverterTest {
   
   private BytesConverter converter;
   
   @Before
   public void before() throws Exception {
      
      this.converter = BytesConverter.getInstance();
   }
   
   @Test
   public void testLittleEndianInt16() throws Exception {
      
      // Little-endian order puts the low byte first, so {1, 0} reads as 1 + 0 * 256 = 1.
      byte[] int16 = new byte[]{ 1, 0 };
      assertEquals(1, this.converter.littleEndianInt16ToInt (int16));
      
      try {
         
         // Three bytes is one more than a 16-bit value needs, and the reader must reject the array
         // rather than ignore the extra byte.
         this.converter.littleEndianInt16ToInt(new byte[]{ 1, 0, 0 });
         Assert.fail("Allowed illegal array too long");
      }
      catch (IllegalArgumentException e) {
         assertNotNull(e);
      }
   }
   
   @Test
   public void testLittleEndianInt32() throws Exception {
      
      byte[] int32 = new byte[]{ 1, 0, 0, 0  };
      assertEquals(1, this.converter.littleEndianInt32ToInt (int32));
      
      try {
         
         // A 3-byte array and a 5-byte array must both fail, so the 32-bit reader demands exactly
         // four bytes.
         this.converter.littleEndianInt32ToInt (new byte[]{ 1, 0, 0 });
         Assert.fail("Allowed illegal array too short");
      }
      catch (IllegalArgumentException e) {
         assertNotNull(e);
      }
      
      try {
         
         this.converter.littleEndianInt32ToInt (new byte[]{ 1, 0, 0, 0, 0 });
         Assert.fail("Allowed illegal array too long");
      }
      catch (IllegalArgumentException e) {
         assertNotNull(e);
      }
   }
   
   @Test
   public void testLittleEndianInt64() throws Exception {

      byte[] int64 = new byte[]{ 1, 0, 0, 0, 0, 0, 0, 0 };
      assertEquals(1, this.converter.littleEndianInt64ToInt (int64));

      try {

         // Five bytes and nine bytes fall either side of the required eight, and each must throw
         // IllegalArgumentException.
         this.converter.littleEndianInt64ToInt (new byte[]{ 1, 0, 0, 0, 0 });
         Assert.fail("Allowed illegal array too short");
      }
      catch (IllegalArgumentException e) {
         assertNotNull(e);
      }

      try {

         this.converter.littleEndianInt64ToInt(new byte[]{ 1, 0, 0, 0, 0, 0, 0, 0, 0 });
         Assert.fail("Allowed illegal array too long");
      }
      catch (IllegalArgumentException e) {
         assertNotNull(e);
      }
   }
   
   @Test
   public void checkIntegers() throws Exception {
      
      byte[] intBa = this.converter.intToBytes(218);
      
      // Only the round trip is checked, so any byte order passes as long as intToBytes and
      // bytesToInt agree.
      int reverse = this.converter.bytesToInt(intBa);
      assertEquals(218, reverse);
   }
   
   @Test
   public void checkIntegersOffset() throws Exception {
      
      byte[] intBa = this.converter.intToBytes(456123);
      
      // The encoded int goes in after three leading zero bytes, so bytesToInt(array, 3) must start
      // reading at the offset, not at index 0.
      byte[] array = new byte[intBa.length + 3];
      System.arraycopy(intBa, 0, array, 3, intBa.length);
      
      int reverse = this.converter.bytesToInt(array, 3);
      assertEquals(456123, reverse);
   }
   
   @Test
   public void checkLongs() throws Exception {
      
      // 218456789 is an int literal widened to long and is below 2^31, so the high 32 bits of the
      // value are zero.
      byte[] longBa = this.converter.longToBytes(218456789);
      
      long reverse = this.converter.bytesToLong(longBa);
      assertEquals(218456789, reverse);
   }
   
   @Test
   public void checkLongsOffset() throws Exception {
      
      byte[] longBa = this.converter.longToBytes(218456789);
      
      byte[] array = new byte[longBa.length + 3];
      System.arraycopy(longBa, 0, array, 3, longBa.length);
      
      long reverse = this.converter.bytesToLong(array, 3);
      assertEquals(218456789, reverse);
   }
   
   @Test
   public void checkBools() throws Exception {
      
      // Each boolean must come back unchanged after passing through a single byte.
      byte bool = this.converter.booleanToByte(false);
      boolean reverse = this.converter.byteToBoolean(bool);
      assertFalse(reverse);
      
      bool = this.converter.booleanToByte(true);
      reverse = this.converter.byteToBoolean(bool);
      assertTrue(reverse);
   }
   
   @Test
   public void checkSyncsafe() throws Exception {
      
      // 897 is larger than 255, so its round trip depends on more than one byte of the array.
      byte[] ssBa = this.converter.intToSyncsafe(897);
      
      int ss = this.converter.syncSafeToInt(ssBa);
      assertEquals(897, ss);
      
      // A zero-filled five-byte array is rejected on length alone, with the exact message "Array
      // Must be 4 bytes".
      ssBa = new byte[5];
      try {
         
         this.converter.syncSafeToInt(ssBa);
         fail("Allowed buffer too long");
      }
      catch (IllegalArgumentException e) {
         
         assertEquals("Array Must be 4 bytes", e.getMessage());
      }
   }
   
   @Test
   public void checkByteChar() throws Exception {
      
      String str = "\u00a1Hola Mundo!";
      
      // The string starts with a non-ASCII character, so its encoded byte count can differ from
      // its char count. bytesToChars and charsToBytes must match String's own encoding through
      // Constants.UTF8 in both directions.
      byte[] bbuf = str.getBytes(Constants.UTF8);
      
      char[] cbuf = this.converter.bytesToChars(bbuf, 0, bbuf.length);
      
      char[] chars = str.toCharArray();
      assertTrue(Arrays.equals(chars, cbuf));
      
      byte[] bytes = this.converter.charsToBytes(chars, 0, chars.length);
      assertTrue(Arrays.equals(bbuf, bytes));
   }

   @Test
   public void extractLongFromByteArray() {
      
      byte[] longBa = this.converter.longToBytes(218);

      // The five spare bytes sit three before the long and two after it, so a read at offset 3
      // must take only the long's own bytes and ignore the trailing zeros.
      byte[] data = new byte[longBa.length + 5];
      Arrays.fill(data, (byte) 0);
      System.arraycopy(longBa, 0, data, 3, longBa.length);

      assertEquals(218, this.converter.bytesToLong(data, 3));
   }
}
