/*
 * Read-only management attributes that Counter exposes through its superclass.
 */
package com.gallatix.commons.statistcs.collector;

public interface IMbCounter {
	long getCount();
	String getName();
}
