package com.gallatix.commons.properties;

/**
 * Class used to build bounds
 *
 */
public final class BoundsFactory {
    /**
     * Returns bounds for Integer
     * 
     * @return Bounds for Integer with check = true and should return true
     */
    public static Bounds<Integer> getIntBoundsNone() {
        // NONE never reads its limits, so null is accepted here. check then returns true for any
        // value, even null.
        return new Bounds<Integer>(BoundsType.NONE, null);
    }
    
    /**
     * Returns bounds for Integer : given value has to be &gt; limit
     * 
     * @param limit minimum limit that will be checked with
     * 
     * @return Bounds for Integer with check = > with limit
     */
    public static Bounds<Integer> getIntBoundsGt(int limit) {
        // The limit goes in the lower slot because check and toString read only getLowerLimit for
        // GT, GTE, LT and LTE. The 0 in the upper slot is never read.
        return new Bounds<Integer>(BoundsType.GT, new Limits<Integer>(limit, 0));
    }
    
    /**
     * Returns bounds for Integer : given value has to be &gt;= limit
     * 
     * @param limit minimum limit that will be checked with
     * 
     * @return Bounds for Integer with check = >= with limit
     */
    public static Bounds<Integer> getIntBoundsGte(int limit) {
        return new Bounds<Integer>(BoundsType.GTE, new Limits<Integer>(limit, 0));
    }
    
    /**
     * Returns bounds for Integer : given value has to be &lt; limit
     * 
     * @param limit maximum limit that will be checked with
     * 
     * @return Bounds for Integer with check = < with limit
     */
    public static Bounds<Integer> getIntBoundsLt(int limit) {
        // A maximum is still stored as the lower limit, since LT compares against getLowerLimit.
        // Putting it in the upper slot would make the check compare against 0.
        return new Bounds<Integer>(BoundsType.LT, new Limits<Integer>(limit, 0));
    }
    
    /**
     * Returns bounds for Integer : given value has to be &lt;= limit
     * 
     * @param limit maximum limit that will be checked with
     * 
     * @return Bounds for Integer with check = <= with limit
     */
    public static Bounds<Integer> getIntBoundsLte(int limit) {
        // Same layout as LT, with the limit in the lower slot. The check is inclusive, so
        // getIntBoundsLte(10) accepts 10.
        return new Bounds<Integer>(BoundsType.LTE, new Limits<Integer>(limit, 0));
    }
    
    /**
     * Returns bounds for Integer : given value has to be in range ]lower, upper[
     * 
     * @param lower min limit 
     * @param upper max limit
     * 
     * @return Bounds for Integer with check = in range ]lower, upper[
     */
    public static Bounds<Integer> getIntBoundsGtLt(int lower, int upper) {
        // Both ends are exclusive, and lower is not checked against upper. getIntBoundsGtLt(0,
        // 65536) accepts 1 to 65535, while lower >= upper accepts nothing.
        return new Bounds<Integer>(BoundsType.GTLT, new Limits<Integer>(lower, upper));
    }
    
    /**
     * Returns bounds for Long
     * 
     * @return Bounds for Long with check = true and should return true
     */
    public static Bounds<Long> getLongBoundsNone() {
        // As for Integer, null limits are valid only with NONE.
        return new Bounds<Long>(BoundsType.NONE, null);
    }
    
    /**
     * Returns bounds for Long : given value has to be &gt; limit
     * 
     * @param limit minimum limit that will be checked with
     * 
     * @return Bounds for Long with check = > with limit
     */
    public static Bounds<Long> getLongBoundsGt(long limit) {
        // The 0L keeps both limit slots of type Long; only the lower one is read.
        return new Bounds<Long>(BoundsType.GT, new Limits<Long>(limit, 0L));
    }
    
    /**
     * Returns bounds for Long : given value has to be &gt;= limit
     * 
     * @param limit minimum limit that will be checked with
     * 
     * @return Bounds for Long with check = >= with limit
     */
    public static Bounds<Long> getLongBoundsGte(long limit) {
        return new Bounds<Long>(BoundsType.GTE, new Limits<Long>(limit, 0L));
    }
    
    /**
     * Returns bounds for Long : given value has to be &lt; limit
     * 
     * @param limit maximm limit that will be checked with
     * 
     * @return Bounds for Long with check = < with limit
     */
    public static Bounds<Long> getLongBoundsLt(long limit) {
        // The Long maximum is stored in the lower slot, as in getIntBoundsLt.
        return new Bounds<Long>(BoundsType.LT, new Limits<Long>(limit, 0L));
    } 
    
    /**
     * Returns bounds for Long : given value has to be &lt;= limit
     * 
     * @param limit maximm limit that will be checked with
     * 
     * @return Bounds for Long with check = <= with limit
     */
    public static Bounds<Long> getLongBoundsLte(long limit) {
        return new Bounds<Long>(BoundsType.LTE, new Limits<Long>(limit, 0L));
    }
    
    /**
     * Returns bounds for Long : given value has to be in range ]lower, upper[
     * 
     * @param lower min limit 
     * @param upper max limit
     * 
     * @return Bounds for Long with check = in range ]lower, upper[
     */
    public static Bounds<Long> getLongBoundsGtLt(long lower, long upper) {
        // Exclusive on both ends: getLongBoundsGtLt(0L, 3L) accepts only 1 and 2.
        return new Bounds<Long>(BoundsType.GTLT, new Limits<Long>(lower, upper));
    }
    
    /**
     * Returns bounds for Float
     * 
     * @return Bounds for Float with check = true and should return true
     */
    public static Bounds<Float> getFloatBoundsNone() {
        return new Bounds<Float>(BoundsType.NONE, null);
    }
    
    /**
     * Returns bounds for Float : given value has to be &gt; limit
     * 
     * @param limit minimum limit that will be checked with
     * 
     * @return Bounds for Float with check = > with limit
     */
    public static Bounds<Float> getFloatBoundsGt(float limit) {
        // Float.compareTo orders NaN above every value, including positive infinity, so NaN passes
        // GT and GTE bounds.
        return new Bounds<Float>(BoundsType.GT, new Limits<Float>(limit, 0f));
    }
    
    /**
     * Returns bounds for Float : given value has to be &gt;= limit
     * 
     * @param limit minimum limit that will be checked with
     * 
     * @return Bounds for Float with check = >= with limit
     */
    public static Bounds<Float> getFloatBoundsGte(float limit) {
        return new Bounds<Float>(BoundsType.GTE, new Limits<Float>(limit, 0f));
    }
    
    /**
     * Returns bounds for Float : given value has to be &lt; limit
     * 
     * @param limit maximm limit that will be checked with
     * 
     * @return Bounds for Float with check = < with limit
     */
    public static Bounds<Float> getFloatBoundsLt(float limit) {
        // Under the same ordering NaN fails LT. Because -0.0f counts as less than 0.0f under
        // compareTo, getFloatBoundsLt(0f) accepts -0.0f.
        return new Bounds<Float>(BoundsType.LT, new Limits<Float>(limit, 0f));
    } 
    
    /**
     * Returns bounds for Float : given value has to be &lt;= limit
     * 
     * @param limit maximm limit that will be checked with
     * 
     * @return Bounds for Float with check = <= with limit
     */
    public static Bounds<Float> getFloatBoundsLte(float limit) {
        return new Bounds<Float>(BoundsType.LTE, new Limits<Float>(limit, 0f));
    }
    
    /**
     * Returns bounds for Float : given value has to be in range ]lower, upper[
     * 
     * @param lower min limit 
     * @param upper max limit
     * 
     * @return Bounds for Float with check = in range ]lower, upper[
     */
    public static Bounds<Float> getFloatBoundsGtLt(float lower, float upper) {
        // getFloatBoundsGtLt(0f, 1f) rejects 0f and 1f and accepts 0.5f.
        return new Bounds<Float>(BoundsType.GTLT, new Limits<Float>(lower, upper));
    }
    
    /**
     * Returns bounds for Double
     * 
     * @return Bounds for Double with check = true and should return true
     */
    public static Bounds<Double> getDoubleBoundsNone() {
        return new Bounds<Double>(BoundsType.NONE, null);
    }
    
    /**
     * Returns bounds for Double : given value has to be &gt; limit
     * 
     * @param limit minimum limit that will be checked with
     * 
     * @return Bounds for Double with check = > with limit
     */
    public static Bounds<Double> getDoubleBoundsGt(double limit) {
        // Double.compareTo follows the same NaN and signed-zero ordering as Float.
        return new Bounds<Double>(BoundsType.GT, new Limits<Double>(limit, 0.0));
    }
    
    /**
     * Returns bounds for Double : given value has to be &gt;= limit
     * 
     * @param limit minimum limit that will be checked with
     * 
     * @return Bounds for Double with check = >= with limit
     */
    public static Bounds<Double> getDoubleBoundsGte(double limit) {
        return new Bounds<Double>(BoundsType.GTE, new Limits<Double>(limit, 0.0));
    }
    
    /**
     * Returns bounds for Double : given value has to be &lt; limit
     * 
     * @param limit maximm limit that will be checked with
     * 
     * @return Bounds for Double with check = < with limit
     */
    public static Bounds<Double> getDoubleBoundsLt(double limit) {
        // The maximum is stored in the lower slot, as for the other LT factories.
        return new Bounds<Double>(BoundsType.LT, new Limits<Double>(limit, 0.0));
    } 
    
    /**
     * Returns bounds for Double : given value has to be &lt;= limit
     * 
     * @param limit maximm limit that will be checked with
     * 
     * @return Bounds for Double with check = <= with limit
     */
    public static Bounds<Double> getDoubleBoundsLte(double limit) {
        return new Bounds<Double>(BoundsType.LTE, new Limits<Double>(limit, 0.0));
    }
    
    /**
     * Returns bounds for Double : given value has to be in range ]lower, upper[
     * 
     * @param lower min limit 
     * @param upper max limit
     * 
     * @return Bounds for Double with check = in range ]lower, upper[
     */
    public static Bounds<Double> getDoubleBoundsGtLt(double lower, double upper) {
        // getDoubleBoundsGtLt(0.0, 1.0) rejects both 0.0 and 1.0 and accepts 0.5.
        return new Bounds<Double>(BoundsType.GTLT, new Limits<Double>(lower, upper));
    }
    
    /**
     * Private constructor.
     */
    private BoundsFactory() {
    }
}
