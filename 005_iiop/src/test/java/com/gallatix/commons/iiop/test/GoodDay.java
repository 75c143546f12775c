/*
 * Marks a remote object as callable through the GoodDay operations.
 */
package com.gallatix.commons.iiop.test;

import org.omg.CORBA.portable.IDLEntity;

@SuppressWarnings("javadoc")
public interface GoodDay extends GoodDayOperations, org.omg.CORBA.Object, IDLEntity {
}
