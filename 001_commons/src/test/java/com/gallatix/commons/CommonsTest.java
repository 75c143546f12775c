/*
 * Reflectively instantiates the one declared constructor of Constants, IanaOid and ObjectEquals,
 * so each class's constructor body runs under test. Each block first asserts there is exactly one
 * constructor and that its accessible flag starts unset.
 */
package com.gallatix.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Constructor;

import org.junit.Test;

public class CommonsTest {

   @Test
   public void coverPrivateCtors() throws Exception {

      Constructor<?>[] ctors = Constants.class.getDeclaredConstructors();
      assertEquals(1, ctors.length);
      assertFalse(ctors[0].isAccessible());
      Constructor<?> ctor = ctors[0];
      // setAccessible(true) lets newInstance call the constructor even where Java access rules
      // would block it; without it a non-public constructor throws IllegalAccessException.
      ctor.setAccessible(true);
      ctor.newInstance(new Object[] {});

      ctors = IanaOid.class.getDeclaredConstructors();
      assertEquals(1, ctors.length);
      assertFalse(ctors[0].isAccessible());
      ctor = ctors[0];
      ctor.setAccessible(true);
      ctor.newInstance(new Object[] {});

      ctors = ObjectEquals.class.getDeclaredConstructors();
      assertEquals(1, ctors.length);
      assertFalse(ctors[0].isAccessible());
      ctor = ctors[0];
      ctor.setAccessible(true);
      ctor.newInstance(new Object[] {});
   }

}
