/*
 * Read-only accessors for an accumulator's name and event count, with its total and average
 * returned as strings.
 */
package com.gallatix.commons.statistcs.collector;

public interface AccumulatorMBean {

    public String getName();

    public long getEventCount();

    public String getTotal();

    public String getAverage();
}
