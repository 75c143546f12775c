package com.gallatix.commons.cache;

import com.gallatix.commons.ObjectEquals;

/**
 * An object kept in a cache for a lease time
 * 
 * @param <V> the type of the object
 */
public class TimedObject<V> {

	/**
	 * The lease time in milliseconds, 0 for no expiry
	 */
	private final long leaseTime;

	/**
	 * The object held
	 */
	private final V object;

	/**
	 * The time at which the object expires
	 */
	private long timeout;

	/**
	 * Create the timed object
	 * @param leaseTime the time in milliseconds the object is kept, 0 for ever
	 * @param object the object to hold
	 */
	public TimedObject(long leaseTime, V object) {
		if (leaseTime < 0) {
			throw new IllegalArgumentException("The lease time must be 0 or positive");
		}
		this.leaseTime = leaseTime;
		this.object = object;
		touch();
	}

	/**
	 * Renew the lease from now
	 */
	public final void touch() {
		timeout = leaseTime == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + leaseTime;
	}

	/**
	 * @return true if the lease has run out
	 */
	public boolean isExpired() {
		return System.currentTimeMillis() > timeout;
	}

	/**
	 * @return the object
	 */
	public V getObject() {
		return object;
	}

	/**
	 * @return the time at which the object expires
	 */
	public long getTimeout() {
		return timeout;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TimedObject)) {
			return false;
		}
		TimedObject<?> other = (TimedObject<?>) obj;
		return timeout == other.timeout && ObjectEquals.areFieldsEqual(object, other.object);
	}

	@Override
	public int hashCode() {
		return 31 * Long.valueOf(timeout).hashCode() + (object == null ? 0 : object.hashCode());
	}
}
