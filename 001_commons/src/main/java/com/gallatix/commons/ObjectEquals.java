package com.gallatix.commons;

public final class ObjectEquals {

    /**
     * Check the fields for equality if null then check they are both null
     */
    public static boolean areFieldsEqual(final Object field, final Object other) {
        boolean equal = false;
        // Null-safe comparison: two nulls are equal. A non-null field uses its own equals, so the
        // order of the arguments matters.
        if (field == null) {
            equal = other == null;
        } else {
            equal = field.equals(other);
        }
        return equal;
    }

    /**
     * Avoid instantiation
     */
    private ObjectEquals() {
    }
}
