package com.gallatix.commons.convertion;

/**
 * Page units.
 * 
 *
 */
public enum PageUnit
{
    /** Points */
    POINT,
    /** Inches */
    INCH,
    /** Millimetres */
    MM
}
