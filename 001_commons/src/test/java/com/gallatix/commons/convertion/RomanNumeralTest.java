/*
 * Checks that a RomanNumeral built from an int and one built from a string agree. Values from 1 to
 * 4999 inclusive are accepted and give upper-case numerals, and any value outside that range
 * throws NumberFormatException with one fixed message. Strings are parsed case-insensitively and
 * must be well-formed. Two numerals built from the same value by different routes must be equal
 * and have equal hash codes.
 */
package com.gallatix.commons.convertion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RomanNumeralTest {
   
   @Test
   public void checkValidInts() throws Exception {
      
      // 6 is V plus I, which gives VI.
      RomanNumeral rn = new RomanNumeral(6);
      assertEquals(6, rn.toInt());
      assertEquals("VI", rn.toString());
      
      // 59 is L (50) plus IX (10 minus 1), which gives LIX.
      rn = new RomanNumeral(59);
      assertEquals(59, rn.toInt());
      assertEquals("LIX", rn.toString());
      
      // 4999 takes four Ms for 4000, since no Roman symbol is larger than M, then CM (900), XC
      // (90) and IX (9), giving MMMMCMXCIX.
      rn = new RomanNumeral(4999);
      assertEquals(4999, rn.toInt());
      assertEquals("MMMMCMXCIX", rn.toString());
   }
   
   @Test
   public void checkIntTooBig() throws Exception {
      
      try {
         
         // 5000 is one past the upper limit of 4999.
         new RomanNumeral(5000);
         fail ("Allowed 5000");
      }
      catch (NumberFormatException e) {
         
         assertEquals ("Value of a Roman numeral must be positive and less than or equal to 4999.", e.getMessage());
      }
   }
   
   @Test
   public void checkIntTooSmall() throws Exception {
      
      try {
         
         // Zero and negative values get the same message as values that are too large.
         new RomanNumeral(0);
         fail ("Allowed 0");
      }
      catch (NumberFormatException e) {
         
         assertEquals ("Value of a Roman numeral must be positive and less than or equal to 4999.", e.getMessage());
      }
      
      try {
         
         new RomanNumeral(- 234);
         fail ("Allowed -234");
      }
      catch (NumberFormatException e) {
         
         assertEquals ("Value of a Roman numeral must be positive and less than or equal to 4999.", e.getMessage());
      }
   }
   
   @Test
   public void checkInvalidStrings() throws Exception {
      
      try {
         
         // An empty string has its own message, separate from the general invalid-numeral message.
         new RomanNumeral("");
         fail ("Allowed empty string in constructor");
      }
      catch (NumberFormatException e) {
         
         assertEquals ("An empty string does not define a Roman numeral.", e.getMessage());
      }

      try {

         // Each invalid input is echoed at the start of its message. MNXVII contains N, which is
         // not a numeral letter; VIIX puts a subtraction after repeated Is; and 1943 uses digits.
         new RomanNumeral("MNXVII");
         fail ("Allowed empty string in constructor");
      }
      catch (NumberFormatException e) {

         assertEquals ("MNXVII is not a valid Roman numeral.", e.getMessage());
      }
      
      try {
         
         new RomanNumeral("VIIX");
         fail ("Allowed empty string in constructor");
      }
      catch (NumberFormatException e) {
         
         assertEquals ("VIIX is not a valid Roman numeral.", e.getMessage());
      }

      try {

         new RomanNumeral("1943");
         fail ("Allowed empty string in constructor");
      }
      catch (NumberFormatException e) {

         assertEquals ("1943 is not a valid Roman numeral.", e.getMessage());
      }
   }
   
   @Test
   public void checkMaxValues() throws Exception {
      
      RomanNumeral rn = new RomanNumeral("MMMMCMXCIX");
      assertEquals(4999, rn.toInt());
      assertEquals("MMMMCMXCIX", rn.toString());
      
      RomanNumeral rn2 = new RomanNumeral(4999);
      assertEquals(4999, rn2.toInt());
      assertEquals("MMMMCMXCIX", rn2.toString());
      
      assertEquals(rn, rn2);
   }
   
   @Test
   public void checkMinValues() throws Exception {
      
      RomanNumeral rn = new RomanNumeral("I");
      assertEquals(1, rn.toInt());
      assertEquals("I", rn.toString());
      
      RomanNumeral rn2 = new RomanNumeral(1);
      assertEquals(1, rn2.toInt());
      assertEquals("I", rn2.toString());
      
      assertEquals(rn, rn2);
   }
   
   @Test
   public void checkCase() throws Exception {
      
      // Lower-case input is parsed: mmxvi is 1000 + 1000 + 10 + 5 + 1 = 2016, and toString returns
      // it in upper case.
      RomanNumeral rn = new RomanNumeral("mmxvi");
      assertEquals(2016, rn.toInt());
      assertEquals("MMXVI", rn.toString());
   }
   
   @Test
   public void checkAllRomansUsed() throws Exception {
      
      RomanNumeral rn = new RomanNumeral("mcdlxvi");
      
      assertEquals("MCDLXVI", rn.toString());
      assertEquals(1466, rn.toInt());
   }
   
   @Test
   public void checkEqualsHash() throws Exception {
      
      RomanNumeral rn1 = new RomanNumeral("mcdlxvi");
      RomanNumeral rn2 = new RomanNumeral(1466);
      
      // Equality follows the numeric value rather than how the numeral was built, so a parsed
      // string equals an int-built numeral of the same value.
      assertTrue (rn1.equals(rn2));
      assertTrue (rn1.equals(rn1));
      assertEquals(rn1.hashCode(), rn2.hashCode());
      assertFalse(rn1.equals(null));
      assertFalse(rn1.equals(Integer.valueOf(236)));
      
      rn2 = new RomanNumeral(1467);
      assertFalse (rn1.equals(rn2));
   }
}
