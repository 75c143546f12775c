/*
 * Read-only accessors for a timer's name and event count, with its millisecond timing figures and
 * throughput returned as strings.
 */
package com.gallatix.commons.statistcs.collector;

public interface TimerMBean {

    public String getName();

    public String getAverageTimeMillis();

    public String getRmsTimeMillis();

    public String getMinValueMillis();

    public String getMaxValueMillis();

    public long getEventCount();

	public String getThroughput();
}
