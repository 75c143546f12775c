/*
 * Carrier for a GoodDay reference used as an out or inout value, handing type code and stream work
 * to GoodDayHelper.
 */
package com.gallatix.commons.iiop.test;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

@SuppressWarnings("javadoc")
public final class GoodDayHolder implements Streamable {
	public GoodDay value;

	public GoodDayHolder() {}
	public GoodDayHolder(GoodDay initial) {
		value = initial;
	}

	public TypeCode _type() {
		return GoodDayHelper.type();
	}

	/**
	 * Replaces value with the reference read from the stream and narrowed.
	 */
	public void _read(InputStream in) {
		value = GoodDayHelper.read(in);
	}

	public void _write(OutputStream out) {
		GoodDayHelper.write(out, value);
	}
}
