/*
 * Exercises PropertiesParser, which reads typed values (strings, charsets, integers, ports, longs,
 * doubles, floats, booleans, IPv4 address strings and InetAddress objects) from a Properties
 * object. It records each problem as a message in a caller-supplied set instead of throwing. The
 * class-level Properties and error set are created once and emptied before every test. Each test
 * builds a parser over them, changes the properties, then asserts on the returned value and on the
 * exact messages collected. Several tests change props after the parser is built and still get the
 * new value, so they rely on the parser reading the live Properties on each call.
 */
package com.gallatix.commons.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gallatix.commons.Constants;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PropertiesParserTest {

    /**
     * Shared by every test; parsers are built over this same object, so values put here after
     * construction are what later parse calls read.
     */
    private static Properties props;
    /**
     * Receives the messages the parser records; as a HashSet it drops duplicate messages and has
     * no defined order, so toArray()[0] names a specific message only when the set holds a single
     * entry.
     */
    private static Set<String> errors;

    @BeforeClass
    public static void ensureLocale() throws Exception {
        // Pins the default locale because the parser formats numbers into its messages, e.g. -2048
        // appears as -2,048 and 2999.44 as 2,999.44 in the expected strings; another locale would
        // change the separators and break the exact-text assertions.
        Locale.setDefault(Locale.UK);
        props = new Properties();
        errors = new HashSet<String>();
    }

    @Before
    public void before() throws Exception {
        // Clearing rather than replacing keeps the objects every parser references, and stops
        // values or messages from one test leaking into the next.
        props.clear();
        errors.clear();
    }

    @Test
    public void checkCtors() throws Exception {
        PropertiesParser parser = new PropertiesParser(props, errors);

        // With a supplied set, the parser reports a set equal to it and properties equal to the
        // ones passed in.
        assertEquals(errors, parser.getParserErrors());
        assertEquals(props, parser.getProperties());

        // A null error set is still accepted; getParserErrors then returns a non-null set, so
        // callers can read it without a null check.
        parser = new PropertiesParser(props, null);
        assertNotNull(parser.getParserErrors());
        assertEquals(props, parser.getProperties());
    }

    @Test
    public void checkStringProps() throws Exception {
        props.setProperty("testString", "Hallo World");

        PropertiesParser parser = new PropertiesParser(props, errors);

        // A present string is returned unchanged and records nothing.
        assertEquals("Hallo World", parser.parseString("testString"));
        assertTrue(errors.isEmpty());

        // The single-argument form treats a missing key as an error: it returns null and records
        // one message that contains the key.
        assertNull(parser.parseString("checkString"));

        assertFalse(errors.isEmpty());
        assertTrue(((String) errors.toArray()[0]).indexOf("checkString") != -1);

        // The two-argument form returns the stored value when the key is present and falls back to
        // the default only when it is absent.
        assertEquals("Hallo World", parser.parseString("testString", "Hallo Venus"));
        assertEquals("Hallo Venus", parser.parseString("checkString", "Hallo Venus"));
    }

    @Test
    public void checkGoodCharset() {
        props.put("charset", "utf-8");
        PropertiesParser parser = new PropertiesParser(props, errors);

        // The lowercase name must resolve to a Charset equal to Constants.UTF8 for this check to
        // pass, with no default supplied.
        assertEquals(Constants.UTF8, parser.parseCharset("charset", null));
    }

    @Test
    public void checkDefaultCharset() {
        PropertiesParser parser = new PropertiesParser(new Properties(), errors);

        assertNotNull(parser.parseCharset("charset", Constants.UTF8));
        // assertSame shows that the default object itself is handed back when the key is absent,
        // not an equal charset looked up again.
        assertSame(Constants.UTF8, parser.parseCharset("charset", Constants.UTF8));
    }

    @Test
    public void checkWrongCharset() {
        props.put("charset", "dummy");
        PropertiesParser parser = new PropertiesParser(props, errors);

        // An unknown charset name gives null even though a default was supplied, so the default
        // covers only a missing key, not a bad value; the message repeats the raw value after the
        // colon.
        assertNull(parser.parseCharset("charset", Constants.UTF8));
        assertFalse(errors.isEmpty());
        assertEquals("Property named charset with value dummy could not be parsed: dummy",
                errors.iterator().next());
    }

    @Test
    public void checkIntegersOK() {
        String propertyName = "testInteger";
        props.put("testInteger", "5");

        PropertiesParser parser = new PropertiesParser(props, errors);
        Integer parsedInteger = parser.parseInteger("testInteger");

        assertNotNull(parsedInteger);
        assertEquals(5, parsedInteger.intValue());
        assertEquals(0, errors.size());

        // let's try again, negative number
        props.put("testInteger", "-10");
        // The same parser sees -10 because props was changed in place after construction.
        parsedInteger = parser.parseInteger("testInteger");
        assertNotNull(parsedInteger);
        assertEquals(-10, parsedInteger.intValue());
        assertEquals(0, errors.size());

        // let's try again, zero
        props.put("testInteger", "0");
        parsedInteger = parser.parseInteger("testInteger");
        assertNotNull(parsedInteger);
        assertEquals(0, parsedInteger.intValue());
        assertEquals(0, errors.size());

        // success but the wrong number
        props.put("testInteger", "5");
        // A present value wins over the default, so 5 comes back rather than 24.
        assertEquals(5, parser.parseInteger("testInteger", 24));

        // missing property, default value
        assertEquals(24, parser.parseInteger("checkInteger", 24));

        // missing property with bounds, default value
        assertEquals(24, parser.parseInteger("checkInteger", BoundsFactory
                .getIntBoundsGte(22), Integer.valueOf(24)));
    }

    @Test
    public void checkIntegersNotNumeric() {
        final String propertyName = "testInteger";
        props.put(propertyName, "this is not an integer");

        PropertiesParser parser = new PropertiesParser(props, errors);
        // The result is ignored; only the single recorded message is checked, and it must contain
        // both the key and the raw text.
        parser.parseInteger(propertyName);
        assertEquals(1, errors.size());

        assertTrue(((String) errors.toArray()[0]).indexOf(propertyName) != -1);
        assertTrue(((String) errors.toArray()[0]).indexOf("this is not an integer") != -1);
    }

    @Test
    public void checkIntegersNull() {
        // properties file did not contain the property, will cause errors
        PropertiesParser parser = new PropertiesParser(props, errors);
        // With no default, a missing key is recorded as an error rather than passed over.
        parser.parseInteger("nullProperty");
        assertFalse(errors.isEmpty());
    }

    @Test
    public void checkIntegersNumberTooBig() {
        PropertiesParser parser = new PropertiesParser(props, errors);
        // number larger than Integer.MAX_Value
        String propertyName = "testInteger";
        props.put("testInteger", "28734568234756872342568234756842376");
        // Assigning to int unboxes the result, so this line passes only if parseInteger returns a
        // non-null Integer for a value beyond the int range; a null would throw
        // NullPointerException here.
        int parsedInteger = parser.parseInteger("testInteger");
        assertEquals(0, parsedInteger); // will set to 0
        assertEquals(1, errors.size()); // check that errors were accumulated
    }

    @Test
    public void checkPortOK() {
        PropertiesParser parser = new PropertiesParser(props, errors);
        String propertyName = "testInteger";
        props.put("testInteger", "1234");
        // 1234 is above the port floor and is returned unchanged with no message.
        Integer parsedInteger = parser.parsePort("testInteger");
        assertNotNull(parsedInteger);
        assertEquals(1234, parsedInteger.intValue());
        assertEquals(0, errors.size());
    }

    @Test
    public void checkInvalidPort() {
        PropertiesParser parser = new PropertiesParser(props, errors);
        String propertyName = "testInteger";
        props.put("testInteger", "0");
        // Zero fails the port check; the expected message shows parsePort requires a value
        // strictly greater than 1024.
        parser.parsePort("testInteger");
        assertEquals(1, errors.size()); // check that errors were accumulated
        assertEquals("Property named testInteger with value 0 is not > 1024", errors.toArray()[0]);
    }

    @Test
    public void checkNegativePort() {
        PropertiesParser parser = new PropertiesParser(props, errors);
        String propertyName = "testInteger";
        props.put("testInteger", "-2048");
        parser.parsePort("testInteger");
        assertEquals(1, errors.size()); // check that errors were accumulated
        // The value is shown with the UK grouping separator (-2,048), while the bound 1024 is
        // printed without one.
        assertEquals("Property named testInteger with value -2,048 is not > 1024", errors.toArray()[0]);
    }

    @Test
    public void checkIntBoundsGT() {
        PropertiesParser parser = new PropertiesParser(props, errors);
        String propertyName = "testInteger";
        props.put("testInteger", "234");
        // The bounded result is assigned to int and unboxed, so even an out-of-bounds call must
        // return a non-null value; null is passed as the default.
        int parsedInteger = parser.parseInteger("testInteger",
                BoundsFactory.getIntBoundsGt(0), null);
        assertEquals(234, parsedInteger);
        errors.clear();

        // min value

        parsedInteger = parser.parseInteger("testInteger", BoundsFactory
                .getIntBoundsGt(233), null);
        // Gt(233) accepts 234 because 234 > 233.
        assertEquals(234, parsedInteger);
        errors.clear();

        // outside min value

        parsedInteger = parser.parseInteger("testInteger", BoundsFactory
                .getIntBoundsGt(234), null);
        // Gt(234) rejects 234 because the comparison is strict; exactly one message is recorded.
        assertEquals(1, errors.size());
        assertEquals("Property named testInteger with value 234 is not > 234", errors.toArray()[0]);
    }

    @Test
    public void checkIntBoundsGTE() {
        PropertiesParser parser = new PropertiesParser(props, errors);
        String propertyName = "testInteger";
        props.put("testInteger", "234");
        int parsedInteger = parser.parseInteger("testInteger",
                BoundsFactory.getIntBoundsGte(0), null);
        assertEquals(234, parsedInteger);
        errors.clear();

        // min value

        parsedInteger = parser.parseInteger("testInteger", BoundsFactory
                .getIntBoundsGte(234), null);
        // Gte is inclusive: Gte(234) accepts 234, while Gte(235) below rejects it.
        assertEquals(234, parsedInteger);
        errors.clear();

        // outside min value

        parsedInteger = parser.parseInteger("testInteger", BoundsFactory
                .getIntBoundsGte(235), null);
        assertEquals(1, errors.size());
        assertEquals("Property named testInteger with value 234 is not >= 235", errors.toArray()[0]);
    }

    @Test
    public void checkIntBoundsLT() {
        PropertiesParser parser = new PropertiesParser(props, errors);

        String propertyName = "testInteger";
        props.put("testInteger", "234");
        int parsedInteger = parser.parseInteger("testInteger",
                BoundsFactory.getIntBoundsLt(1000), null);
        assertEquals(234, parsedInteger);
        errors.clear();

        // max value

        parsedInteger = parser.parseInteger("testInteger", BoundsFactory
                .getIntBoundsLt(235), null);
        // Lt(235) accepts 234 because 234 < 235; Lt(234) below rejects the equal value.
        assertEquals(234, parsedInteger);
        errors.clear();

        // outside max value

        parsedInteger = parser.parseInteger("testInteger", BoundsFactory
                .getIntBoundsLt(234), null);
        assertEquals(1, errors.size());
        assertEquals("Property named testInteger with value 234 is not < 234", errors.toArray()[0]);
    }

    @Test
    public void checkIntBoundsLTE() {
        PropertiesParser parser = new PropertiesParser(props, errors);
        String propertyName = "testInteger";
        props.put("testInteger", "234");
        int parsedInteger = parser.parseInteger("testInteger",
                BoundsFactory.getIntBoundsLte(235), null);
        assertEquals(234, parsedInteger);
        errors.clear();

        // max value

        parsedInteger = parser.parseInteger("testInteger", BoundsFactory
                .getIntBoundsLte(234), null);
        // Lte is inclusive: Lte(234) accepts the equal value 234, and Lte(233) below rejects it
        // with a <= message.
        assertEquals(234, parsedInteger);
        errors.clear();

        // outside max value

        parsedInteger = parser.parseInteger("testInteger", BoundsFactory
                .getIntBoundsLte(233), null);
        assertEquals(1, errors.size());
        assertEquals("Property named testInteger with value 234 is not <= 233", errors.toArray()[0]);
    }

    @Test
    public void checkIntBoundsGTLT() {
        PropertiesParser parser = new PropertiesParser(props, errors);
        String propertyName = "testInteger";
        props.put("testInteger", "234");
        int parsedInteger = parser.parseInteger("testInteger", BoundsFactory
                .getIntBoundsGtLt(23, 235), null);
        // Both ends of GtLt are exclusive; 234 lies strictly between 23 and 235.
        assertEquals(234, parsedInteger);
        assertTrue(errors.isEmpty());

        property: {
            props.put("testInteger", "24");
            parsedInteger = parser.parseInteger("testInteger", BoundsFactory
                    .getIntBoundsGtLt(23, 235), null);
            // 24 is the smallest integer this range admits, since 23 itself is excluded.
            assertEquals(24, parsedInteger);
            assertTrue(errors.isEmpty());
            errors.clear();

        }

        // max value

        property: {
            props.put("testInteger", "235");
            parsedInteger = parser.parseInteger("testInteger", BoundsFactory
                    .getIntBoundsGtLt(23, 235), null);
            // An out-of-range value is still returned (235, not the null default) while a message
            // records the breach, so callers must inspect the error set to learn that the value
            // was rejected.
            assertEquals(235, parsedInteger);
            assertEquals(1, errors.size());
            assertEquals("Property named testInteger with value 235 is not > 23 && < 235", errors.toArray()[0]);
            errors.clear();
        }

        // min value

        property: {
            props.put("testInteger", "23");
            parsedInteger = parser.parseInteger("testInteger", BoundsFactory
                    .getIntBoundsGtLt(23, 235), null);
            // The lower end is excluded as well: 23 fails with the same combined message.
            assertEquals(23, parsedInteger);
            assertEquals(1, errors.size());
            assertEquals("Property named testInteger with value 23 is not > 23 && < 235", errors.toArray()[0]);
        }

    }


    @Test
    public void checkLongsOK() {
        String propertyName = "testLong";
        props.put("testLong", "1000");
        PropertiesParser parser = new PropertiesParser(props, errors);
        // The result goes into a primitive long, so a successful parse must return a non-null
        // value.
        long parsedLong = parser.parseLong("testLong");
        assertEquals(1000, parsedLong);
        assertEquals(0, errors.size());

        // let's try again, zero
        props.put("testLong", "0");
        parsedLong = parser.parseLong("testLong");
        assertEquals(0, parsedLong);
        assertEquals(0, errors.size());

        // let's try again, negative number
        props.put("testLong", "-12345");
        parsedLong = parser.parseLong("testLong");
        assertEquals(-12345, parsedLong);
        assertEquals(0, errors.size());

        // success but the wrong number
        props.put("testLong", "1000");
        // A present value overrides the default, so 1000 comes back rather than 2345.
        assertEquals(1000, parser.parseLong("testLong", 2345L));

        // missing property
        assertEquals(2345, parser.parseLong("checkLong", 2345L));

        property: {
            // error is that property = 1000, it should have been > 1000
            parser.parseLong("testLong", BoundsFactory.getLongBoundsGt((long) 1000), (long) 1001);
            // The value is formatted with grouping (1,000) but the bound is not (1000), so the two
            // halves of the message are formatted differently.
            assertEquals("Property named testLong with value 1,000 is not > 1000", errors.toArray()[0]);
            // A missing key with bounds falls back to the supplied default 2345.
            assertEquals(2345, parser.parseLong("checkLong", BoundsFactory
                    .getLongBoundsGt((long) 100), (long) 2345));
        }
    }

    @Test
    public void checkLongsNotNumeric() {
        final String propertyName = "testLong";
        props.put("testLong", "this is not a long");

        PropertiesParser parser = new PropertiesParser(props, errors);
        // Non-numeric text records one message containing both the key and the raw value.
        parser.parseLong("testLong");
        assertEquals(1, errors.size());

        assertTrue(((String) errors.toArray()[0]).indexOf("testLong") != -1);
        assertTrue(((String) errors.toArray()[0]).indexOf("this is not a long") != -1);
    }

    @Test
    public void checkLongsNull() {
        // properties file did not contain the property, will cause errors
        PropertiesParser parser = new PropertiesParser(props, errors);
        // For the single-argument form, a missing key counts as exactly one error.
        parser.parseLong("nullProperty");
        assertEquals(1, errors.size());
    }

    @Test
    public void checkLongNumberTooBig() {
        PropertiesParser parser = new PropertiesParser(props, errors);
        // number larger than Long.MAX_Value
        String propertyName = "testLong";
        props.put(propertyName, "28734568234756872342568234756842376");
        // A value beyond the long range produces one recorded message rather than an exception
        // escaping the call.
        parser.parseLong(propertyName);
        assertEquals(1, errors.size()); // check that errors were accumulated
    }


    @Test
    public void checkDoublesOK() {
        String propertyName = "testDouble";
        double doubleValue = 2999.44;
        // String.valueOf gives the text 2999.44, which parseDouble must read back within 0.01.
        props.put(propertyName, String.valueOf(doubleValue));

        PropertiesParser parser = new PropertiesParser(props, errors);
        Double parsedDouble = parser.parseDouble(propertyName);

        assertNotNull(parsedDouble);
        assertEquals(doubleValue, parsedDouble, 0.01);
        assertEquals(0, errors.size());

        // let's try again, handle exponent numbers
        props.put(propertyName, "2.456E3");
        // Scientific notation is accepted: 2.456E3 is 2.456 × 1000 = 2456.
        parsedDouble = parser.parseDouble(propertyName);
        assertNotNull(parsedDouble);
        assertEquals(2456.00, parsedDouble, 0.01);
        assertEquals(0, errors.size());

        // success but the wrong number
        props.put(propertyName, String.valueOf(doubleValue));
        // The stored value overrides the default 2456.00.
        assertEquals(doubleValue, parser.parseDouble(propertyName, 2456.00),
                0.0001);

        // missing property
        assertEquals(2456.00, parser.parseDouble("checkDouble", 2456.00), 0.0001);

        property: {
            // error is that property = 2999, it should have been > 3000
            parser.parseDouble(propertyName, BoundsFactory.getDoubleBoundsGt((double) 3000), 2456.00);
            assertFalse(errors.isEmpty());
            // The value is grouped (2,999.44), while the bound keeps Java's double text 3000.0.
            assertEquals("Property named testDouble with value 2,999.44 is not > 3000.0", errors.toArray()[0]);

            // test it should not throw exceptions
            assertEquals(2456.00, parser.parseDouble("checkDouble", BoundsFactory
                    .getDoubleBoundsGt((double) 321), 2456.00), 0.0001);
        }
    }

    @Test
    public void checkDoublesNotNumber() {
        final String propertyName = "testDouble";
        props.put(propertyName, "this is not a double");

        PropertiesParser parser = new PropertiesParser(props, errors);
        // Non-numeric text records exactly one message naming both key and value.
        parser.parseDouble(propertyName);
        assertEquals(1, errors.size());

        assertTrue(((String) errors.toArray()[0]).indexOf(propertyName) != -1);
        assertTrue(((String) errors.toArray()[0]).indexOf("this is not a double") != -1);
    }

    @Test
    public void checkDoublesNull() {
        // properties file did not contain the property, will cause errors
        PropertiesParser parser = new PropertiesParser(props, errors);
        // A missing key with no default records one message.
        parser.parseDouble("nullProperty");
        assertEquals(1, errors.size());
    }

    @Test
    public void checkDoubleBoundsGT() {
        PropertiesParser parser = new PropertiesParser(props, errors);
        String propertyName = "testInteger";
        props.put("testInteger", "234");
        Double parsedInteger = parser.parseDouble("testInteger", BoundsFactory
                .getDoubleBoundsGt(0.0), null);
        // The bounded parse returns a Double; intValue turns 234.0 into 234 for the comparison.
        assertEquals(234, parsedInteger.intValue());
        errors.clear();

        // min value

        parsedInteger = parser.parseDouble("testInteger", BoundsFactory
                .getDoubleBoundsGt(233.0), null);
        // Gt(233.0) accepts 234 because it lies strictly above the bound.
        assertEquals(234, parsedInteger.intValue());
        errors.clear();

        // outside min value

        parsedInteger = parser.parseDouble("testInteger", BoundsFactory
                .getDoubleBoundsGt(234.0), null);
        assertEquals(1, errors.size());
        // The value appears as 234 without a fraction, while the bound appears as 234.0.
        assertEquals("Property named testInteger with value 234 is not > 234.0", errors.toArray()[0]);
    }

    @Test
    public void checkDoubleBoundsGTE() {
        PropertiesParser parser = new PropertiesParser(props, errors);
        String propertyName = "testInteger";
        props.put("testInteger", "234");
        Double parsedInteger = parser.parseDouble("testInteger", BoundsFactory
                .getDoubleBoundsGte(0.0), null);
        assertEquals(234, parsedInteger.intValue());
        errors.clear();

        // min value

        parsedInteger = parser.parseDouble("testInteger", BoundsFactory
                .getDoubleBoundsGte(234.0), null);
        // Gte(234.0) is inclusive and accepts the equal value.
        assertEquals(234, parsedInteger.intValue());
        errors.clear();

        // outside min value

        parsedInteger = parser.parseDouble("testInteger", BoundsFactory
                .getDoubleBoundsGte(235.0), null);
        assertEquals(1, errors.size());
        assertEquals("Property named testInteger with value 234 is not >= 235.0", errors.toArray()[0]);
    }

    @Test
    public void checkDoubleBoundsLT() {
        PropertiesParser parser = new PropertiesParser(props, errors);

        String propertyName = "testInteger";
        props.put("testInteger", "234");
        Double parsedInteger = parser.parseDouble("testInteger", BoundsFactory
                .getDoubleBoundsLt(1000.0), null);
        assertEquals(234, parsedInteger.intValue());
        errors.clear();

        // max value

        parsedInteger = parser.parseDouble("testInteger", BoundsFactory
                .getDoubleBoundsLt(235.0), null);
        // Lt(235.0) accepts 234; Lt(234.0) below rejects the equal value.
        assertEquals(234, parsedInteger.intValue());
        errors.clear();

        // outside max value

        parsedInteger = parser.parseDouble("testInteger", BoundsFactory
                .getDoubleBoundsLt(234.0), null);
        assertEquals(1, errors.size());
        assertEquals("Property named testInteger with value 234 is not < 234.0", errors.toArray()[0]);
    }

    @Test
    public void checkDoubleBoundsLTE() {
        PropertiesParser parser = new PropertiesParser(props, errors);
        String propertyName = "testInteger";
        props.put("testInteger", "234");
        Double parsedInteger = parser.parseDouble("testInteger", BoundsFactory
                .getDoubleBoundsLte(235.0), null);
        assertEquals(234, parsedInteger.intValue());
        errors.clear();

        // max value

        parsedInteger = parser.parseDouble("testInteger", BoundsFactory
                .getDoubleBoundsLte(234.0), null);
        // Lte(234.0) is inclusive and accepts 234; Lte(233.0) below rejects it.
        assertEquals(234, parsedInteger.intValue());
        errors.clear();

        // outside max value

        parsedInteger = parser.parseDouble("testInteger", BoundsFactory
                .getDoubleBoundsLte(233.0), null);
        assertEquals(1, errors.size());
        assertEquals("Property named testInteger with value 234 is not <= 233.0", errors.toArray()[0]);
    }

    @Test
    public void checkFloatOK() {
        String propertyName = "testFloat";
        float floatValue = 2999.44f;
        // String.valueOf on the float gives the text 2999.44; the 0.01 delta absorbs float
        // rounding when it is read back.
        props.put(propertyName, String.valueOf(floatValue));

        PropertiesParser parser = new PropertiesParser(props, errors);
        Float parsedFloat = parser.parseFloat(propertyName);

        assertNotNull(parsedFloat);
        assertEquals(floatValue, parsedFloat, 0.01);
        assertEquals(0, errors.size());

        // let's try again, handle exponent numbers
        props.put(propertyName, "4.56e4");
        // A lowercase exponent is accepted too: 4.56e4 is 4.56 × 10000 = 45600.
        parsedFloat = parser.parseFloat(propertyName);
        assertNotNull(parsedFloat);
        assertEquals(45600.00, parsedFloat, 0.01);
        assertEquals(0, errors.size());

        // success but the wrong number
        props.put(propertyName, String.valueOf(floatValue));
        assertEquals(floatValue, parser.parseFloat(propertyName, 2456.00f),
                0.0001f);

        // missing property
        assertEquals(2456.00f, parser.parseFloat("checkFloat", 2456.00f), 0.0001f);

        property: {
            // error is that property = 2999, it should have been > 3000
            parser.parseFloat(propertyName, BoundsFactory.getFloatBoundsGt(3000.0f), 2456.00f);
            assertFalse(errors.isEmpty());
            // Floats use the same message pattern as doubles: a grouped value and the bound as
            // float text 3000.0.
            assertEquals("Property named testFloat with value 2,999.44 is not > 3000.0", errors.toArray()[0]);

            // test it should not throw exceptions
            assertEquals(2456.00f, parser.parseFloat("checkFloat", BoundsFactory
                    .getFloatBoundsGt(321.0f), 2456.00f), 0.0001f);
        }
    }

    @Test
    public void checkFloatNotNumber() {
        String propertyName = "testFloat";
        props.put(propertyName, "this is not a float");

        PropertiesParser parser = new PropertiesParser(props, errors);
        // Non-numeric text records exactly one message naming both key and value.
        parser.parseFloat(propertyName);
        assertEquals(1, errors.size());

        assertTrue(((String) errors.toArray()[0]).indexOf(propertyName) != -1);
        assertTrue(((String) errors.toArray()[0]).indexOf("this is not a float") != -1);
    }

    @Test
    public void checkFloatNull() {
        // properties file did not contain the property, will cause errors
        PropertiesParser parser = new PropertiesParser(props, errors);
        // A missing key with no default records one message.
        parser.parseFloat("nullProperty");
        assertEquals(1, errors.size());
    }

    @Test
    public void checkBoolean() {
        String propertyName = "testBoolean";
        props.put(propertyName, "TRUE");

        PropertiesParser parser = new PropertiesParser(props, errors);
        Boolean booleanValue = parser.parseBoolean(propertyName);
        // Matching ignores case, so TRUE yields true.
        assertTrue(booleanValue);

        property: {
            props.put(propertyName, "faLSe");
            parser = new PropertiesParser(props, errors);
            booleanValue = parser.parseBoolean(propertyName);
            // Mixed case faLSe yields false.
            assertFalse(booleanValue);
        }

        property: {
            // Only the call matters here; clearing afterwards drops any message the missing key
            // recorded, so the next block can expect exactly one error.
            booleanValue = parser.parseBoolean("nullProperty");
            errors.clear();
        }

        property: {
            props.put(propertyName, "no boolean");
            parser = new PropertiesParser(props, errors);
            booleanValue = parser.parseBoolean(propertyName);
            // An unrecognised word records one message containing both the key and the raw value.
            assertEquals(1, errors.size());
            assertTrue(((String) errors.toArray()[0]).indexOf(propertyName) != -1);
            assertTrue(((String) errors.toArray()[0]).indexOf("no boolean") != -1);
        }

        property: {
            props.put(propertyName, "True");
            // The overload with a default returns the stored True rather than the default false.
            assertTrue(parser.parseBoolean(propertyName, false));

            // A missing key returns the default false.
            assertFalse(parser.parseBoolean("checkBool", false));
        }
    }

    @Test
    public void checkBooleanOnOff() {
        String propertyName = "testBoolean";
        props.put(propertyName, "on");

        PropertiesParser parser = new PropertiesParser(props, errors);
        boolean booleanValue = parser.parseBoolean(propertyName);
        // on is read as true.
        assertTrue(booleanValue);

        props.put(propertyName, "off");
        parser = new PropertiesParser(props, errors);
        booleanValue = parser.parseBoolean(propertyName);
        // off is read as false.
        assertFalse(booleanValue);

    }

    @Test
    public void checkBooleanYesNo() {
        String propertyName = "testBoolean";
        props.put(propertyName, "Yes");

        PropertiesParser parser = new PropertiesParser(props, errors);
        boolean booleanValue = parser.parseBoolean(propertyName);
        // Yes is read as true regardless of case.
        assertTrue(booleanValue);

        props.put(propertyName, "NO");
        parser = new PropertiesParser(props, errors);
        booleanValue = parser.parseBoolean(propertyName);
        // NO is read as false regardless of case.
        assertFalse(booleanValue);
    }

    /**
     * Checks IPv4 address (but not ipV6).
     */
    @Test
    public void checkAddresses() throws Exception {
        String propertyName = "testAddr";

        String valid = "123.213.25.89";
        String all = "0.0.0.0";
        String invalid1 = "123.313.25.89";
        String invalid2 = "-1.213.25.89";

        PropertiesParser parser = new PropertiesParser(props, errors);

        props.setProperty(propertyName, valid);
        // A valid dotted quad comes back as the same string.
        assertEquals(valid, parser.parseAddress(propertyName));
        assertTrue(errors.isEmpty());

        // test that missing property causes errors
        assertNull(parser.parseAddress("checkAddr"));
        assertFalse(errors.isEmpty());
        // A missing key gets its own message, distinct from the invalid-address wording.
        assertEquals("Missing property: checkAddr", errors.toArray()[0]);
        errors.clear();

        // 0.0.0.0
        props.setProperty(propertyName, all);
        // The all-zero wildcard address is accepted with no message.
        assertEquals(all, parser.parseAddress(propertyName));
        assertTrue(errors.isEmpty());

        // invalid

        props.setProperty(propertyName, invalid1);
        // An octet above 255 makes the value invalid: null is returned and one message names the
        // key and the value.
        assertNull(parser.parseAddress(propertyName));
        assertFalse(errors.isEmpty());
        assertEquals(1, errors.size());
        assertEquals("Property testAddr=123.313.25.89 is not a valid IPv4 address", errors.toArray()[0]);
        errors.clear();

        props.setProperty(propertyName, invalid2);
        // A negative octet is rejected the same way.
        assertNull(parser.parseAddress(propertyName));
        assertFalse(errors.isEmpty());
        assertEquals(1, errors.size());
        assertEquals("Property testAddr=-1.213.25.89 is not a valid IPv4 address", errors.toArray()[0]);
        errors.clear();

        // Three parts, or a part too long for an int, are errors too.
        props.setProperty(propertyName, "10.0.1");
        // Three parts fail with the same message as a bad octet.
        assertNull(parser.parseAddress(propertyName));
        assertEquals("Property testAddr=10.0.1 is not a valid IPv4 address", errors.toArray()[0]);
        errors.clear();
        props.setProperty(propertyName, "10.0.1.99999999999");
        assertNull(parser.parseAddress(propertyName));
        // A part too long for an int still yields exactly one message, so the overflow is handled
        // inside the parser rather than thrown.
        assertEquals(1, errors.size());
    }

    /**
     * Checks IPv4 address (but not ipV6).
     */
    @Test
    public void checkInetAddresses() throws Exception {
        String propertyName = "testAddr";
        InetAddress addr;

        props.setProperty(propertyName, "0.0.0.0");

        PropertiesParser parser = new PropertiesParser(props, errors);

        // success path
        addr = parser.parseInetAddress(propertyName);
        // The InetAddress returned for the wildcard address reports its literal text as the host
        // name.
        assertEquals("0.0.0.0", addr.getHostName());
        assertTrue(errors.isEmpty());

        // test that missing property causes errors
        assertNull(parser.parseAddress("checkAddr"));
        assertEquals("Missing property: checkAddr", errors.toArray()[0]);
        assertFalse(errors.isEmpty());
        errors.clear();

        // test that an address resolves to its host-name.
        props.setProperty(propertyName, "203.0.113.76");
        addr = parser.parseInetAddress(propertyName);
        // getHostName performs a reverse lookup, so this check depends on the name service of the
        // test run mapping this address to host1.example.
        assertEquals("host1.example", addr.getHostName());
        assertTrue(errors.isEmpty());

        // IPv4 address but not a valid address
        props.setProperty(propertyName, "123.313.25.89");
        addr = parser.parseInetAddress(propertyName);
        // Unlike parseAddress, an out-of-range octet here is reported as unresolvable rather than
        // as an invalid IPv4 address.
        assertNull(addr);
        assertFalse(errors.isEmpty());
        assertEquals("Property testAddr=123.313.25.89 cannot be resolved to an internet address", errors.toArray()[0]);
        errors.clear();

        props.setProperty(propertyName, "my left foot");
        // Free text that is neither a dotted address nor a resolvable name also gives null and a
        // message with the same wording.
        addr = parser.parseInetAddress(propertyName);
        assertNull(addr);
        assertFalse(errors.isEmpty());
        assertEquals("Property testAddr=my left foot cannot be resolved to an internet address", errors.toArray()[0]);
    }
}
