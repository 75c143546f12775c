package com.gallatix.commons.properties;

/**
 * Enum to describe the type of comparison that will be done:
 * 
 * NONE : check will accept any value
 * GT : greater then limit
 * GTE : greater then or equal to limit
 * LTE : less then or equal to limit
 * LT : less then limit
 * GTLT : greater than lower limit &amp;&amp; less than upper limit 
 */
public enum BoundsType {
    /** Accept any value */
    NONE,
    /** greater then limit */
    GT,
    /** greater then or equal to limit */
    GTE,
    /** less then or equal to limit */
    LTE,
    /** less then limit */
    LT,
    /** greater than lower limit && less than upper limit */
    GTLT
}
