/*
 * Checks that a default-constructed SasSlotsImpl reports -1 for both of its slot ids.
 */
package com.gallatix.commons.iiop.interceptor;

import org.junit.Assert;
import org.junit.Test;

public class SasSlotsImplTest
{
   @Test
   public void checkDefCtor() throws Exception
   {
      final SasSlotsImpl slots = new SasSlotsImpl();
      Assert.assertEquals(-1, slots.getOutCallIndicatorSlotId());
      Assert.assertEquals(-1, slots.getSecContextSlotId());
   }
}
