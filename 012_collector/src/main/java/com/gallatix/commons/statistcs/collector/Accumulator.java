/*
 * Keeps a running sum of long values and a count of how many were added. Both fields change
 * together under one lock. Name, count, formatted total and formatted average are published as
 * read-only management attributes through the IMbAccumulator interface given to the superclass.
 */
package com.gallatix.commons.statistcs.collector;

import com.gallatix.commons.Mutex;
import com.gallatix.commons.jmx.JmxBeanImpl;
import com.gallatix.commons.string.LongFormatter;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;

public class Accumulator extends JmxBeanImpl implements IMbAccumulator {
	
	private final String name;
	
	private long accumulated;
	private long eventCount;
	private final Mutex lock = new Mutex();
	
	public Accumulator(final String name) {
		super(IMbAccumulator.class);
		this.name = name;
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	/**
	 * The sum wraps silently on long overflow, as Java arithmetic does. Negative values are
	 * accepted and lower the sum.
	 */
	public void add(final long toAccumulate){
		synchronized(this.lock){
			this.eventCount++;
			this.accumulated += toAccumulate;	
		}
	}
	
	public long getAccumulated() {
		synchronized (this.lock) {
			return this.accumulated;
		}
	}
	
	@Override
	public String getTotal() {
		return LongFormatter.getInstance().format(getAccumulated()); 
	}
	
	@Override
	public long getEventCount() {
		synchronized (this.lock) {
			return this.eventCount;
		}
	}
	
	@Override
	public String getAverage() {
		// Both fields are read under the lock so they match. The division is integer, so a sum of
		// 10 over 3 events gives 3. With zero events a formatted 0 is returned instead of dividing
		// by zero.
		synchronized (this.lock) {
			if (this.eventCount == 0) {
				return LongFormatter.getInstance().format(0L);
			}
			return LongFormatter.getInstance().format(this.accumulated / this.eventCount);
		}
	}
	
	protected String getDescription(final MBeanInfo info){
		return "Accumulator to obtain totals";
	}
	
	@Override
	protected String getDescription(final MBeanAttributeInfo info){
		if("Name".equals(info.getName())){
			return "The name of this Accumulator";
		} else if("EventCount".equals(info.getName())){
			return "The number events that were accumulated";
		} else if("Total".equals(info.getName())){
			return "The total accumulated as bytes/kBytes/MBytes";
		} else if("Average".equals(info.getName())){
			return "The average size of the events as bytes/kBytes/MBytes";
		}
		return super.getDescription(info);
	}
	
	public void clear(){
		synchronized(this.lock){
			this.eventCount = 0;
			this.accumulated = 0;
		}
	}
}
