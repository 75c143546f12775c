/*
 * Read-only management attributes that Accumulator exposes through its superclass.
 */
package com.gallatix.commons.statistcs.collector;

public interface IMbAccumulator {
	String getName();
	long getEventCount();
	String getTotal();
	String getAverage();
}
