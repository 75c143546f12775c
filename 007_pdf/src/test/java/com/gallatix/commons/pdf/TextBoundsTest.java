/*
 * A unit test for TextBounds checks that origin, width and height given in millimetres come back
 * in points, and that howManyLinesFit divides the height by the line height and truncates.
 */
package com.gallatix.commons.pdf;

import com.gallatix.commons.convertion.PageUnit;
import com.gallatix.commons.convertion.PageUnitConverter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class TextBoundsTest {
    @Test
    public void checkCtor() throws Exception {
        PageUnitConverter conv = PageUnitConverter.getInstance();
        Coordinate origin = new Coordinate(20f,  200f);
        TextBounds tb = new TextBounds(origin, 50f, 150f, PageUnit.MM);
        assertNotNull(tb);
        Float x = conv.millimetresToPoints(20f);
        Float y = conv.millimetresToPoints(200f);
        Float height = conv.millimetresToPoints(150f);
        assertEquals(x.floatValue(), tb.getStartPoint().getX(), 0.0001f);
        assertEquals(y.floatValue(), tb.getStartPoint().getY(), 0.0001f);
        assertEquals(conv.millimetresToPoints(50f), tb.getWidth(), 0.0001f);
        assertEquals(height.floatValue(), tb.getHeight(), 0.0001f);
        // The int cast truncates: a height of 425.2 points over 15-point lines gives 28.35, so 28
        // lines.
        assertEquals((int)(height.floatValue() / 15f), tb.howManyLinesFit(15f));
    }
}
