package com.gallatix.commons.properties;

/**
 * The lower and upper limits of a {@link Bounds}. The upper limit may be null where a bound has
 * none.
 * 
 * @param <T> type of the limits
 */
public class Limits<T> {
    /** Lower limit */
    private final T lowerLimit;
    /** Upper limit */
    private final T upperLimit;

    /**
     * Constructor
     * 
     * @param lower lower limit
     * @param upper upper limit, may be null
     */
    public Limits(T lower, T upper) {
        this.lowerLimit = lower;
        this.upperLimit = upper;
    }

    /**
     * Returns the lower limit
     * 
     * @return lower limit
     */
    public T getLowerLimit() {
        return lowerLimit;
    }

    /**
     * Returns the upper limit
     * 
     * @return upper limit, may be null
     */
    public T getUpperLimit() {
        return upperLimit;
    }
}
