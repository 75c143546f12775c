/*
 * Serves GoodDay calls for the interceptor tests. On each hello_simple it copies what the server
 * side left in PortableInterceptor slots into fields that the tests read afterwards. It looks up
 * the SasSlotsImpl and PICurrent initial references, reads the security context slot into token
 * and the out-call indicator slot into outCall, and always returns the same greeting.
 */
package com.gallatix.commons.iiop.interceptor;

import com.gallatix.commons.iiop.test.GoodDayPOA;
import com.gallatix.sas.security.SasSlots;
import com.gallatix.sas.security.SasSlotsHelper;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.TCKind;
import org.omg.GSSUP.InitialContextToken;
import org.omg.GSSUP.InitialContextTokenHelper;
import org.omg.PortableInterceptor.Current;
import org.omg.PortableInterceptor.CurrentHelper;
import org.omg.PortableInterceptor.InvalidSlot;

@SuppressWarnings("deprecation")
public class TestObjectImpl extends GoodDayPOA
{
   private final ORB orb;
   /**
    * token and outCall keep the values from the last call whose slot was filled; an empty slot
    * leaves them unchanged.
    */
   private InitialContextToken token;
   private boolean outCall;

   public TestObjectImpl(ORB orb)
   {
      this.orb = orb;
   }

   @Override
   public String hello_simple()
   {
      SasSlots slots = null;

      try
      {
         slots = SasSlotsHelper.narrow(orb.resolve_initial_references("SasSlotsImpl"));
      }
      catch (InvalidName e)
      {
         // A lookup failure is only printed; the slot reads below are then skipped, and the call
         // still returns normally.
         e.printStackTrace();
      }

      Current piCurrent = null;

      try
      {
         piCurrent = CurrentHelper.narrow(orb.resolve_initial_references("PICurrent"));
      }
      catch (InvalidName e)
      {
         e.printStackTrace();
      }

      if (slots != null && piCurrent != null)
         try
         {
            final Any secContext = piCurrent.get_slot(slots.getSecContextSlotId());

            // An unset slot reads as an Any of kind tk_null, so extraction is attempted only when
            // something was stored.
            if (secContext.type().kind() != TCKind.tk_null)
               token = InitialContextTokenHelper.extract(secContext);

            final Any indicator = piCurrent.get_slot(slots.getOutCallIndicatorSlotId());

            if (indicator.type().kind() != TCKind.tk_null)
               outCall = indicator.type().kind().equals(TCKind.tk_boolean);
         }
         catch (InvalidSlot e)
         {
            e.printStackTrace();
         }

      return "Hallo World!";
   }

   public InitialContextToken getToken()
   {
      return token;
   }

   public boolean isOutCall()
   {
      return outCall;
   }
}
