/*
 * Test servant whose single operation returns a fixed greeting.
 */
package com.gallatix.commons.iiop.test;

@SuppressWarnings("javadoc")
public class GoodDayImpl extends GoodDayPOA {

	@Override
	public String hello_simple() {
		return "Hallo World!";
	}

}
