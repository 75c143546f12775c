/*
 * Checks that BoundsFactory builds Integer, Long, Float and Double bounds for each bound kind with
 * the expected limits, BoundsType and text form. Every single-limit kind, including LT and LTE, is
 * read back through getLowerLimit, and only GTLT also fills the upper limit. Integer and Long
 * limits print without a fraction, while Float and Double print with one, as their own toString
 * gives, so 10 renders as "10" or "10.0". Further checks cover the null-type guard in the Bounds
 * constructor and creating the factory through its only constructor by reflection.
 */
package com.gallatix.commons.properties;

import java.lang.reflect.Constructor;

import org.junit.Assert;
import org.junit.Test;

public class BoundsTest {

	/**
	 * A NONE bound carries no limits object at all, so getLimits returns null rather than an empty
	 * holder, and its text form is the empty string for all four number types.
	 */
	@Test
	public void checkBoundsNone() throws Exception {

		Bounds<Integer> bi = BoundsFactory.getIntBoundsNone( );

		Assert.assertNull( bi.getLimits() );
		Assert.assertEquals( BoundsType.NONE, bi.getType() );
		Assert.assertEquals( "", bi.toString() );

		Bounds<Long> bl = BoundsFactory.getLongBoundsNone( );

		Assert.assertNull( bl.getLimits() );
		Assert.assertEquals( BoundsType.NONE, bl.getType() );
		Assert.assertEquals( "", bl.toString() );

		Bounds<Float> bf = BoundsFactory.getFloatBoundsNone( );

		Assert.assertNull( bf.getLimits() );
		Assert.assertEquals( BoundsType.NONE, bf.getType() );
		Assert.assertEquals( "", bf.toString() );

		Bounds<Double> bd = BoundsFactory.getDoubleBoundsNone( );

		Assert.assertNull( bd.getLimits() );
		Assert.assertEquals( BoundsType.NONE, bd.getType() );
		Assert.assertEquals( "", bd.toString() );

		// Passing a null type must fail at once with a NullPointerException whose message names
		// the type; the catch compares the exact text, so rewording that message breaks this test.
		try {
			// The diamond infers Float from bf, so the null-type check runs against a Float bound.
			bf = new Bounds<>( null, null );
			Assert.fail( "Accepted null type" );
		}
		catch( NullPointerException e ) {
			Assert.assertEquals( "type cannot be null", e.getMessage() );
		}

	}

	@Test
	public void checkBoundsLessThan() throws Exception {

		Bounds<Integer> bi = BoundsFactory.getIntBoundsLt( 10 );

		// The expected 10L and the int read back are both compared as longs, so this passes as
		// long as the stored int is 10.
		Assert.assertEquals( 10L, bi.getLimits().getLowerLimit().intValue() );
		Assert.assertEquals( BoundsType.LT, bi.getType() );
		Assert.assertEquals( "< 10", bi.toString() );

		Bounds<Long> bl = BoundsFactory.getLongBoundsLt( 10L );

		Assert.assertEquals( 10L, bl.getLimits().getLowerLimit().longValue() );
		Assert.assertEquals( BoundsType.LT, bl.getType() );
		Assert.assertEquals( "< 10", bl.toString() );

		Bounds<Float> bf = BoundsFactory.getFloatBoundsLt( 10F );

		// Float and Double limits are compared with a small delta, since assertEquals on floating
		// values needs a tolerance; 10 is exact in both types.
		Assert.assertEquals( 10F, bf.getLimits().getLowerLimit().floatValue(), 0.00001F );
		Assert.assertEquals( BoundsType.LT, bf.getType() );
		Assert.assertEquals( "< 10.0", bf.toString() );

		Bounds<Double> bd = BoundsFactory.getDoubleBoundsLt( 10D );

		// The Double limit is read through floatValue; 10 converts to float exactly, so it still
		// lies within the delta.
		Assert.assertEquals( 10D, bd.getLimits().getLowerLimit().floatValue(), 0.00001D );
		Assert.assertEquals( BoundsType.LT, bd.getType() );
		Assert.assertEquals( "< 10.0", bd.toString() );

	}

	/**
	 * LTE differs from LT only in its type and the "<=" operator in the text; the limit still sits
	 * in the lower slot.
	 */
	@Test
	public void checkBoundsLessThanEqual() throws Exception {

		Bounds<Integer> bi = BoundsFactory.getIntBoundsLte( 10 );

		Assert.assertEquals( 10L, bi.getLimits().getLowerLimit().intValue() );
		Assert.assertEquals( BoundsType.LTE, bi.getType() );
		Assert.assertEquals( "<= 10", bi.toString() );

		Bounds<Long> bl = BoundsFactory.getLongBoundsLte( 10L );

		Assert.assertEquals( 10L, bl.getLimits().getLowerLimit().longValue() );
		Assert.assertEquals( BoundsType.LTE, bl.getType() );
		Assert.assertEquals( "<= 10", bl.toString() );

		Bounds<Float> bf = BoundsFactory.getFloatBoundsLte( 10F );

		Assert.assertEquals( 10F, bf.getLimits().getLowerLimit().floatValue(), 0.00001F );
		Assert.assertEquals( BoundsType.LTE, bf.getType() );
		Assert.assertEquals( "<= 10.0", bf.toString() );

		Bounds<Double> bd = BoundsFactory.getDoubleBoundsLte( 10D );

		Assert.assertEquals( 10D, bd.getLimits().getLowerLimit().floatValue(), 0.00001D );
		Assert.assertEquals( BoundsType.LTE, bd.getType() );
		Assert.assertEquals( "<= 10.0", bd.toString() );

	}

	@Test
	public void checkBoundsGreaterThanEqual() throws Exception {

		Bounds<Integer> bi = BoundsFactory.getIntBoundsGte( 10 );

		Assert.assertEquals( 10L, bi.getLimits().getLowerLimit().intValue() );
		Assert.assertEquals( BoundsType.GTE, bi.getType() );
		Assert.assertEquals( ">= 10", bi.toString() );

		Bounds<Long> bl = BoundsFactory.getLongBoundsGte( 10L );

		Assert.assertEquals( 10L, bl.getLimits().getLowerLimit().longValue() );
		Assert.assertEquals( BoundsType.GTE, bl.getType() );
		Assert.assertEquals( ">= 10", bl.toString() );

		Bounds<Float> bf = BoundsFactory.getFloatBoundsGte( 10F );

		Assert.assertEquals( 10F, bf.getLimits().getLowerLimit().floatValue(), 0.00001F );
		Assert.assertEquals( BoundsType.GTE, bf.getType() );
		Assert.assertEquals( ">= 10.0", bf.toString() );

		Bounds<Double> bd = BoundsFactory.getDoubleBoundsGte( 10D );

		Assert.assertEquals( 10D, bd.getLimits().getLowerLimit().floatValue(), 0.00001D );
		Assert.assertEquals( BoundsType.GTE, bd.getType() );
		Assert.assertEquals( ">= 10.0", bd.toString() );

	}

	@Test
	public void checkBoundsGreaterThan() throws Exception {

		Bounds<Integer> bi = BoundsFactory.getIntBoundsGt( 10 );

		Assert.assertEquals( 10L, bi.getLimits().getLowerLimit().intValue() );
		Assert.assertEquals( BoundsType.GT, bi.getType() );
		Assert.assertEquals( "> 10", bi.toString() );

		Bounds<Long> bl = BoundsFactory.getLongBoundsGt( 10L );

		Assert.assertEquals( 10L, bl.getLimits().getLowerLimit().longValue() );
		Assert.assertEquals( BoundsType.GT, bl.getType() );
		Assert.assertEquals( "> 10", bl.toString() );

		Bounds<Float> bf = BoundsFactory.getFloatBoundsGt( 10f );

		Assert.assertEquals( 10F, bf.getLimits().getLowerLimit().floatValue(), 0.00001F );
		Assert.assertEquals( BoundsType.GT, bf.getType() );
		Assert.assertEquals( "> 10.0", bf.toString() );

		Bounds<Double> bd = BoundsFactory.getDoubleBoundsGt( 10D );

		Assert.assertEquals( 10D, bd.getLimits().getLowerLimit().floatValue(), 0.00001D );
		Assert.assertEquals( BoundsType.GT, bd.getType() );
		Assert.assertEquals( "> 10.0", bd.toString() );

	}

	/**
	 * A GTLT bound keeps the first argument as the lower limit and the second as the upper limit,
	 * and renders both conditions joined by " && ", so 10 and 100 give "> 10 && < 100".
	 */
	@Test
	public void checkBoundsBoth() throws Exception {

		Bounds<Integer> bi = BoundsFactory.getIntBoundsGtLt( 10, 100 );

		Assert.assertEquals( 10L, bi.getLimits().getLowerLimit().intValue() );
		Assert.assertEquals( 100L, bi.getLimits().getUpperLimit().intValue() );
		Assert.assertEquals( BoundsType.GTLT, bi.getType() );
		Assert.assertEquals( "> 10 && < 100", bi.toString() );

		Bounds<Long> bl = BoundsFactory.getLongBoundsGtLt( 10L, 100L );

		Assert.assertEquals( 10L, bl.getLimits().getLowerLimit().longValue() );
		Assert.assertEquals( 100L, bl.getLimits().getUpperLimit().longValue() );
		Assert.assertEquals( BoundsType.GTLT, bl.getType() );
		Assert.assertEquals( "> 10 && < 100", bl.toString() );

		Bounds<Float> bf = BoundsFactory.getFloatBoundsGtLt( 10F, 100F );

		Assert.assertEquals( 10F, bf.getLimits().getLowerLimit().floatValue(), 0.00001F );
		Assert.assertEquals( 100F, bf.getLimits().getUpperLimit().floatValue(), 0.00001F );
		Assert.assertEquals( BoundsType.GTLT, bf.getType() );
		Assert.assertEquals( "> 10.0 && < 100.0", bf.toString() );

		Bounds<Double> bd = BoundsFactory.getDoubleBoundsGtLt( 10D, 100D );

		Assert.assertEquals( 10D, bd.getLimits().getLowerLimit().floatValue(), 0.00001D );
		Assert.assertEquals( 100D, bd.getLimits().getUpperLimit().floatValue(), 0.00001D );
		Assert.assertEquals( BoundsType.GTLT, bd.getType() );
		Assert.assertEquals( "> 10.0 && < 100.0", bd.toString() );

	}

	/**
	 * Looks up the constructors BoundsFactory declares, expects exactly one whose accessible flag
	 * starts out false, then forces access and invokes it so the constructor body runs once.
	 */
	@Test
	public void coberturaPrivateCtor() throws Exception {

		Constructor<?>[] ctors = BoundsFactory.class.getDeclaredConstructors( );
		Assert.assertEquals( 1, ctors.length );
		Assert.assertFalse( ctors[0].isAccessible() );

		Constructor<?> ctor = ctors[0];
		ctor.setAccessible( true );
		// Casting null to Object[] passes it as the whole argument array, which reflection treats
		// as no arguments, so this only succeeds for a constructor without parameters.
		ctor.newInstance( (Object[]) null );

	}

}
