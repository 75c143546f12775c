/*
 * Checks that ObjectEquals.areFieldsEqual acts as an equality test. It must return true for the
 * same or equal strings in either order and for two nulls, and false for different text, one null,
 * or a String against an Integer in either order.
 */
package com.gallatix.commons;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectEqualsTest {
   
   @Test
   public void checkEqualities() throws Exception {
      
      String str1 = "Hallo World";
      // Equal string literals share one interned instance, so str2 is the same object as str1.
      String str2 = "Hallo World";
      String str3 = "Hallo Jupiter";
      
      assertTrue(ObjectEquals.areFieldsEqual(str1, str1));
      assertTrue(ObjectEquals.areFieldsEqual(str1, str2));
      assertTrue(ObjectEquals.areFieldsEqual(str2, str1));
      
      assertFalse(ObjectEquals.areFieldsEqual(str1, str3));
      assertFalse(ObjectEquals.areFieldsEqual(str3, str1));
      assertFalse(ObjectEquals.areFieldsEqual(str1, null));
      assertFalse(ObjectEquals.areFieldsEqual(str1, Integer.valueOf( 342 )));
      assertFalse(ObjectEquals.areFieldsEqual(Integer.valueOf( 698 ), str1));
      assertFalse(ObjectEquals.areFieldsEqual(null, str1));
      
      assertTrue(ObjectEquals.areFieldsEqual(null, null));
   }
}
