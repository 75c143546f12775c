/*
 * Round-trips random bytes through the encodeBase64 and decodeBase64 methods of
 * Base64.getInstance(), and requires the decoded bytes to equal the input. Input lengths of 24, 25
 * and 26 give a last three-byte group that is full, holds one byte or holds two. Zero-length input
 * must also survive the round trip, and null input must throw a NullPointerException with no
 * message.
 */
package com.gallatix.commons.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.SecureRandom;
import java.util.Arrays;

import org.junit.Test;

public class Base64Test {

   /**
    * One shared generator fills the input of every test, so each run uses fresh random data.
    */
   private final static SecureRandom srand = new SecureRandom();

   @Test
   public void checkSymetryNoPartialGroup() throws Exception {

      final byte[] data = new byte[24];
      
      srand.nextBytes(data);
      
      String enc = Base64.getInstance().encodeBase64(data);
      assertNotNull(enc);
      
      byte[] dec = Base64.getInstance().decodeBase64(enc);
      assertTrue(Arrays.equals(data, dec));
      
      // Re-encoding the decoded bytes must reproduce the same string, so encoding gives one fixed
      // output for a given input.
      String reEnc = Base64.getInstance().encodeBase64(dec);
      assertEquals(enc, reEnc);
   }
   
   @Test
   public void checkPartialGroupsSize1() throws Exception {

      final byte[] data = new byte[25];
      
      srand.nextBytes(data);
      
      String enc = Base64.getInstance().encodeBase64(data);
      assertNotNull(enc);
      
      byte[] dec = Base64.getInstance().decodeBase64(enc);
      assertTrue(Arrays.equals(data, dec));
   }
   
   @Test
   public void checkPartialGroupsSize2() throws Exception {

      final byte[] data = new byte[26];
      
      srand.nextBytes(data);
      
      String enc = Base64.getInstance().encodeBase64(data);
      assertNotNull(enc);
      
      byte[] dec = Base64.getInstance().decodeBase64(enc);
      assertTrue(Arrays.equals(data, dec));
   }
   
   @Test
   public void checkEmptyBytes() throws Exception {

      final byte[] data = new byte[0];
      
      // nextBytes on an empty array fills nothing; the call only keeps this test shaped like the
      // others.
      srand.nextBytes(data);
      
      String enc = Base64.getInstance().encodeBase64(data);
      assertNotNull(enc);
      
      byte[] dec = Base64.getInstance().decodeBase64(enc);
      assertTrue(Arrays.equals(data, dec));
   }
   
   @Test
   public void checkNullBytes() throws Exception {
      
      try {
         
         Base64.getInstance().encodeBase64(null);
         fail();
      }
      catch (NullPointerException e) {
         
         assertNull(e.getMessage());
      }
   }
}
