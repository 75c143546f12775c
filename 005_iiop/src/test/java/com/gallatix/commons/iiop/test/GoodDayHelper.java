/*
 * Static marshalling helpers for GoodDay references. They move references between generic CORBA
 * objects, Any values and streams, with each incoming path ending in narrow. They also share one
 * lazily built interface type code under the repository id.
 */
package com.gallatix.commons.iiop.test;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

@SuppressWarnings("javadoc")
public abstract class GoodDayHelper {
	/**
	 * Built on the first type() call; volatile so the double-checked lock publishes the finished
	 * value to other threads.
	 */
	private volatile static TypeCode _type;

	public static TypeCode type() {
		if (_type == null) {
			synchronized (GoodDayHelper.class) {
				if (_type == null) {
					_type = ORB.init().create_interface_tc("IDL:com/gallatix/test/corba/GoodDay:1.0", "GoodDay");
				}
			}
		}
		return _type;
	}

	public static void insert(Any a, GoodDay s) {
		a.insert_Object(s);
	}

	public static GoodDay extract(Any a) {
		return narrow(a.extract_Object());
	}

	public static String id() {
		return "IDL:com/gallatix/test/corba/GoodDay:1.0";
	}

	public static GoodDay read(InputStream in) {
		return narrow(in.read_Object(_GoodDayStub.class));
	}

	public static void write(OutputStream out, GoodDay s) {
		out.write_Object(s);
	}

	/**
	 * Null maps to null and local GoodDay instances pass through. Otherwise the object is asked
	 * whether it supports the repository id, and its delegate is wrapped in a new stub; if not,
	 * BAD_PARAM is thrown.
	 */
	public static GoodDay narrow(org.omg.CORBA.Object obj) {
		if (obj == null) {
			return null;
		} else if (obj instanceof GoodDay) {
			return (GoodDay)obj;
		} else if (obj._is_a("IDL:com/gallatix/test/corba/GoodDay:1.0")) {
			_GoodDayStub stub = new _GoodDayStub();
			stub._set_delegate(((ObjectImpl)obj)._get_delegate());
			return stub;
		}
		throw new BAD_PARAM("Narrow failed");
	}

	/**
	 * Like narrow but without the _is_a query, so any non-null object is wrapped.
	 */
	public static GoodDay unchecked_narrow(org.omg.CORBA.Object obj) {
		if (obj == null) {
			return null;
		} else if (obj instanceof GoodDay) {
			return (GoodDay)obj;
		}
		_GoodDayStub stub = new _GoodDayStub();
		stub._set_delegate(((ObjectImpl)obj)._get_delegate());
		return stub;
	}
}
