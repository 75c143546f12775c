/*
 * Holds one named long count that callers raise by one or by any amount, including a negative one.
 * The count is read or zeroed under a private lock, and name and count are exposed as read-only
 * management attributes through IMbCounter.
 */
package com.gallatix.commons.statistcs.collector;

import com.gallatix.commons.Mutex;
import com.gallatix.commons.jmx.JmxBeanImpl;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;

public class Counter extends JmxBeanImpl implements IMbCounter {

	private long count;
	private final String name;
	private final Mutex lock = new Mutex();
	
	public Counter(final String name) {
		super(IMbCounter.class);
		this.name = name;
	}
	
	protected String getDescription(final MBeanInfo info){
		return "Event counter";
	}
	
	@Override
	protected String getDescription(final MBeanAttributeInfo info){
		// Attribute names are the IMbCounter getter names without their get prefix. Any other
		// attribute falls back to the superclass description.
		if("Count".equals(info.getName())){
			return "The current value of the counter";
		} else if("Name".equals(info.getName())){
			return "The name of this counter";
		}
		return super.getDescription(info);
	}
	
	public void increment() {
		synchronized (this.lock) {
			this.count++;
		}		
	}
	
	public void increment(final long by) {
		synchronized (this.lock) {
			this.count += by;
		}		
	}
	
	@Override
	public long getCount() {
		synchronized (this.lock) {
			return this.count;
		}
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	public void clear(){
		synchronized(this.lock){
			this.count = 0;
		}
	}
}
