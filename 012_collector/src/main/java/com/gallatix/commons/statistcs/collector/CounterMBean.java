/*
 * Read-only accessors for a counter's name and its count as a long.
 */
package com.gallatix.commons.statistcs.collector;

public interface CounterMBean {

    public long getCount();

    public String getName();
}
