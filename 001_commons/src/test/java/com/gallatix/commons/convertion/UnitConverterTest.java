/*
 * Checks PageUnitConverter conversions among points, millimetres and inches. Each pair of units is
 * converted out and back and compared within DELTA, and fixed cases pin the conversion factors.
 * The expected values imply 72 points per inch and about 2.8347 points per millimetre, so 2.5
 * inches gives 180 points and 2.5 mm gives about 7.087 points.
 */
package com.gallatix.commons.convertion;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConverterTest {
   
   /**
    * The tolerance is two millionths, so the hard-coded expectations must match the float results
    * nearly to the last digit.
    */
   private static final float DELTA = 0.000002f;
   
   @Test
   public void pointsInches() throws Exception {
      
      float in = 1.2f;
      float pts = PageUnitConverter.getInstance().inchesToPoints(in);
      
      float rin = PageUnitConverter.getInstance().pointsToInches(pts);
      // The second forward conversion checks that a value survives a full forward and reverse
      // cycle within DELTA, not just one direction.
      float rpts = PageUnitConverter.getInstance().inchesToPoints(rin);
      
      assertEquals(in, rin, DELTA);
      assertEquals(pts, rpts, DELTA);
   }
   
   @Test
   public void pointsMm() throws Exception {
      
      float mm = 25.0f;
      float pts = PageUnitConverter.getInstance().millimetresToPoints(mm);
      
      float rmm = PageUnitConverter.getInstance().pointsToMillimetres(pts);
      float rpts = PageUnitConverter.getInstance().millimetresToPoints(rmm);
      
      assertEquals(mm, rmm, DELTA);
      assertEquals(pts, rpts, DELTA);
   }

   @Test
   public void mmInches() throws Exception {
      
      float in = 1.2f;
      float mm = PageUnitConverter.getInstance().inchesToMillimetres(in);
      
      float rin = PageUnitConverter.getInstance().millimetresToInches(mm);
      float rmm = PageUnitConverter.getInstance().inchesToMillimetres(rin);
      
      assertEquals(in, rin, DELTA);
      assertEquals(mm, rmm, DELTA);
   }
   
   @Test
   public void pdfUnits() throws Exception {
      
      // The results are in points: a POINT input comes back unchanged, and 2.5 inches becomes 2.5
      // × 72 = 180.
      float pts = PageUnitConverter.getInstance().getPdfUnitsFor(2.5f, PageUnit.POINT);
      assertEquals(2.5f, pts, DELTA);
      
      pts = PageUnitConverter.getInstance().getPdfUnitsFor(2.5f, PageUnit.MM);
      assertEquals(7.0868015f, pts, DELTA);
      
      pts = PageUnitConverter.getInstance().getPdfUnitsFor(2.5f, PageUnit.INCH);
      assertEquals(180.f, pts, DELTA);
   }

   @Test
   public void anyUnits() throws Exception {
      
      float pts = PageUnitConverter.getInstance().translateUnitValue(2.5f, PageUnit.POINT, PageUnit.POINT);
      assertEquals(2.5f, pts, DELTA);
      
      // translateUnitValue takes the source unit first and the target unit second. For example,
      // 2.5 points is 2.5 / 72 ≈ 0.0347 inch, and 2.5 inches is about 63.5 mm.
      pts = PageUnitConverter.getInstance().translateUnitValue(2.5f, PageUnit.POINT, PageUnit.MM);
      assertEquals(0.8819211f, pts, DELTA);
      
      pts = PageUnitConverter.getInstance().translateUnitValue(2.5f, PageUnit.POINT, PageUnit.INCH);
      assertEquals(0.034722224f, pts, DELTA);
      
      pts = PageUnitConverter.getInstance().translateUnitValue(2.5f, PageUnit.MM, PageUnit.INCH);
      assertEquals(0.09842515f, pts, DELTA);
      
      pts = PageUnitConverter.getInstance().translateUnitValue(2.5f, PageUnit.INCH, PageUnit.MM);
      assertEquals(63.50003f, pts, DELTA);
   }
}
