/*
 * Declares the one operation that the GoodDay servant and stub share.
 */
package com.gallatix.commons.iiop.test;

@SuppressWarnings("javadoc")
public interface GoodDayOperations {

	String hello_simple();

}
