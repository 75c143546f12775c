/*
 * Read-only management attributes that Timer exposes, most of them preformatted strings.
 */
package com.gallatix.commons.statistcs.collector;

public interface IMbTimer {

	String getAverageTimeMillis();
	String getRmsTimeMillis();
	String getMinValueMillis();
	String getMaxValueMillis();
	long getEventCount();
	String getThroughput();
	String getName();
}
