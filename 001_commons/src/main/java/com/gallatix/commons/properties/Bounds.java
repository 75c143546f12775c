package com.gallatix.commons.properties;

/**
 * Class to describe bounds that will be used to check if a number is
 * in asked bounds. Example : int x has to be greater than 5.The bounds
 * is composed by:
 * 
 * - type = GT (greater than)
 * - limits = lower limit is 5
 * 
 * Call to check method with value of x, will return false if not > 5
 * otherwise will return true.
 * 
 * @param <T> Class tested : Should extends Number
 */
public class Bounds<T extends Comparable<T>> {
    /** Type of the bounds */
    private final BoundsType type;
    /** Limits of the bounds */
    private final Limits<T> limits;
    
    /**
     * Constructor
     * 
     * @param type bounds type
     * @param limits bounds limits
     */
    public Bounds(BoundsType type, Limits<T> limits) {
        // Only the type is required. Limits may be null, but only NONE never reads them; every
        // other type dereferences limits in check and toString.
        if (type == null) {
            throw new NullPointerException("type cannot be null");
        }
        
        this.limits = limits;
        this.type = type;
    }

    /**
     * Returns bounds type
     * 
     * @return bounds type
     */
    public BoundsType getType() {
        return type;
    }

    /**
     * Returns bounds limits
     * 
     * @return bounds limits
     */
    public Limits<T> getLimits() {
        return limits;
    }
    
    /**
     * Check if the value is in bounds
     * 
     * @param value to check
     * @return true if value in bounds, else false
     */
    public boolean check(T value) {
        // value must not be null for any type but NONE. One-sided types all compare against the
        // lower limit, including LT and LTE, so the single limit must be stored there.
        switch (this.type) {
            case NONE: 
                return true;
            case GT: 
                return value.compareTo(this.limits.getLowerLimit()) > 0;
            case GTE: 
                return value.compareTo(this.limits.getLowerLimit()) >= 0;
            case LTE: 
                return value.compareTo(this.limits.getLowerLimit()) <= 0;
            case LT: 
                return value.compareTo(this.limits.getLowerLimit()) < 0;
            // Both ends are exclusive: with limits 1 and 10, the values 1 and 10 fail and 2 to 9
            // pass.
            case GTLT: {
                boolean aboveLower = value.compareTo(this.limits.getLowerLimit()) > 0;
                boolean belowUpper = value.compareTo(this.limits.getUpperLimit()) < 0;
                return aboveLower && belowUpper;
            }
            default: 
                return true;
        }
    }
    
    /**
     * Returns bounds in a string that can be added to parser error.
     * 
     * @return bounds description
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("");
        
        // NONE falls through to the default branch and yields an empty string.
        switch (this.type) {
            case GT: 
                sb.append("> ").append(this.limits.getLowerLimit());
                break;
            case GTE: 
                sb.append(">= ").append(this.limits.getLowerLimit());
                break;
            case LTE: 
                sb.append("<= ").append(this.limits.getLowerLimit());
                break;
            case LT: 
                sb.append("< ").append(this.limits.getLowerLimit());
                break;
            case GTLT:
                sb.append("> ").append(this.limits.getLowerLimit()).append(" && < ").append(this.limits.getUpperLimit());
                break;
            default: 
                break;
        }
        
        return sb.toString();
    }
}
