package com.gallatix.commons.convertion;

/**
 * Converts values to the specified page values.
 * 
 *
 */
public final class PageUnitConverter
{
    /** Points per inch */
    private static final float PTS_PER_IN = 72.0f;
    /** Inches per point */
    private static final float INS_PER_PT = 0.013888889f;
    /** Points per millimetre */
    private static final float PTS_PER_MM = 2.8347206f;
    /** Millimetres per point */
    private static final float MMS_PER_PT = 0.35276845f;
    /** Millimetres per inch */
    private static final float MMS_PER_IN = 25.400013f;
    /** Inches per millimetre */
    private static final float INS_PER_MM = 0.03937006f;
    /**
     * INSTANCE of Page Unit Converter
     */
    private static final PageUnitConverter INSTANCE = new PageUnitConverter();

    /**
     * Returns singleton PageUnitConverter object
     * @return the singleton PageUnitConverter object
     */
    public static PageUnitConverter getInstance()
    {
        return INSTANCE;
    }

    /**
     * Translate a value in one page unit value to another.
     * @param value the value to translate
     * @param inUnit the units coming in
     * @param outUnit the units going out
     * @return the translated value.
     */
    public float translateUnitValue(final float value, final PageUnit inUnit, final PageUnit outUnit)
    {
        // Same unit: returned unchanged, with no float rounding.
        if (inUnit == outUnit)
        {
            return value;
        }

        // Equal units returned above, so each input unit has only two targets left.
        if (inUnit == PageUnit.POINT)
        {
            if (outUnit == PageUnit.INCH)
            {
                return pointsToInches(value);
            }
            return pointsToMillimetres(value);
        }

        if (inUnit == PageUnit.INCH)
        {
            if (outUnit == PageUnit.POINT)
            {
                return inchesToPoints(value);
            }
            return inchesToMillimetres(value);
        }

        // By here the input unit is MM.
        if (outUnit == PageUnit.POINT)
        {
            return millimetresToPoints(value);
        }

        return millimetresToInches(value);
    }

    /**
     * Translates a value in the given unit to PDF units (points).
     * @param value the value to translate
     * @param unit the user unit
     * @return the translated value in points.
     */
    public float getPdfUnitsFor(final float value, final PageUnit unit)
    {
        return translateUnitValue(value, unit, PageUnit.POINT);
    }

    /**
     * Converts inches to pdf units
     * @param in value in inches
     * @return value expressed in pdf units
     */
    public float inchesToPoints(final float in)
    {
        // 72 points per inch: 1 in gives 72 pt.
        return PTS_PER_IN * in;
    }

    /**
     * Converts pdf units to inches
     * @param pts PDF units
     * @return value expressed in inches
     */
    public float pointsToInches(final float pts)
    {
        // About 1/72: 72 pt gives about 1 in. Float rounding means a round trip may not return the
        // exact input.
        return INS_PER_PT * pts;
    }

    /**
     * Converts mm to pdf units
     * @param mm value in mm
     * @return value expressed in pdf units
     */
    public float millimetresToPoints(final float mm)
    {
        // 10 mm gives about 28.35 pt.
        return PTS_PER_MM * mm;
    }

    /**
     * Converts pdf units to mm
     * @param pts pdf units
     * @return value expressed in mm
     */
    public float pointsToMillimetres(final float pts)
    {
        return MMS_PER_PT * pts;
    }

    /**
     * Converts inches to mm
     * @param in value in inches
     * @return value expressed in mm
     */
    public float inchesToMillimetres(final float in)
    {
        // 1 in gives 25.400013 mm; 2 in gives about 50.8 mm.
        return MMS_PER_IN * in;
    }

    /**
     * Converts mm to inches
     * @param mm value in mm
     * @return value expressed in inches
     */
    public float millimetresToInches(final float mm)
    {
        return INS_PER_MM * mm;
    }

    /**
     * Avoid instantiation
     */
    private PageUnitConverter()
    {
    }
}
