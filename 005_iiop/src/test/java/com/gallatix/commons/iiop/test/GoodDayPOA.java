/*
 * Server-side skeleton for GoodDay. The ORB calls _invoke with an operation name, which is checked
 * against a static table. The subclass's hello_simple result is then written into a reply created
 * from the handler. _this obtains the servant's object reference and narrows it through
 * GoodDayHelper.
 */
package com.gallatix.commons.iiop.test;

import java.util.HashMap;
import java.util.Map;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

@SuppressWarnings("javadoc")
public abstract class GoodDayPOA extends Servant implements InvokeHandler, GoodDayOperations {
	/**
	 * Operation names that _invoke accepts; only "hello" is present.
	 */
	private final static Map<String, Integer> m_opsHash = new HashMap<>();
	static {
		m_opsHash.put("hello", Integer.valueOf(0));
	}
	private String[] ids = {"IDL:com/gallatix/test/corba/GoodDay:1.0"};

	public GoodDay _this() {
		org.omg.CORBA.Object objRef = _this_object();
		return GoodDayHelper.narrow(objRef);
	}

	public GoodDay _this(ORB orb) {
		org.omg.CORBA.Object objRef = _this_object(orb);
		return GoodDayHelper.narrow(objRef);
	}

	public OutputStream _invoke(final String method, final InputStream input, final ResponseHandler handler) throws SystemException {
	      OutputStream out = null;
	      // The index only decides acceptance: any listed name runs hello_simple, and an unlisted
	      // name throws BAD_OPERATION before any reply is created.
	      Integer opsIndex = m_opsHash.get(method);
	      if (null == opsIndex) {
	         throw new BAD_OPERATION(method + " not found");
	      }
	      out = handler.createReply();
	    	   String result = hello_simple();

	    	   out.write_string(result);
	      return out;
	}

	public String[] _all_interfaces(final POA poa, final byte[] obj_id) {
		return ids;
	}
}
