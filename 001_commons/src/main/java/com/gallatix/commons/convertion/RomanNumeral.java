package com.gallatix.commons.convertion;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A Roman numeral from 1 to 4999 (MMMMCMXCIX).
 * 
 *
 */
public final class RomanNumeral
{
    /** Largest value a Roman numeral can have */
    private static final int MAX_VALUE = 4999;

    /** Letters and letter pairs, largest first */
    private static final String[] LETTERS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    /** Values of the letters above */
    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};

    /** The well-formed numerals in upper case */
    private static final Pattern VALID = Pattern.compile("M{0,4}(CM|CD|D?C{0,3})(XC|XL|L?X{0,3})(IX|IV|V?I{0,3})");

    /** Value of the numeral */
    private final int num;


    /**
     * Creates the numeral of a value.
     * @param arabic the value, from 1 to 4999
     * @throws NumberFormatException when the value is out of range
     */
    public RomanNumeral(int arabic)
    {
        checkRange(arabic);
        num = arabic;
    }


    /**
     * Creates a numeral from its letters, in any case.
     * @param roman the letters
     * @throws NumberFormatException when the letters are no valid Roman numeral
     */
    public RomanNumeral(String roman)
    {
        if (roman.length() == 0)
        {
            throw new NumberFormatException("An empty string does not define a Roman numeral.");
        }

        String upper = roman.toUpperCase(Locale.ENGLISH);

        if (!VALID.matcher(upper).matches())
        {
            throw new NumberFormatException(roman + " is not a valid Roman numeral.");
        }

        int value = 0;
        int pos = 0;

        for (int i = 0; i < LETTERS.length; i++)
        {
            while (upper.startsWith(LETTERS[i], pos))
            {
                value += VALUES[i];
                pos += LETTERS[i].length();
            }
        }

        num = value;
    }


    /**
     * Gives the Roman numeral of a value in upper case.
     * @param arabic the value, from 1 to 4999
     * @return the letters of the numeral
     * @throws NumberFormatException when the value is out of range
     */
    public static String intToRoman(int arabic)
    {
        checkRange(arabic);

        StringBuilder roman = new StringBuilder();
        int rest = arabic;

        for (int i = 0; i < LETTERS.length; i++)
        {
            while (rest >= VALUES[i])
            {
                roman.append(LETTERS[i]);
                rest -= VALUES[i];
            }
        }

        return roman.toString();
    }


    /**
     * @return the value of the numeral
     */
    public int toInt()
    {
        return num;
    }


    /**
     * @return the letters of the numeral in upper case
     */
    @Override
    public String toString()
    {
        return intToRoman(num);
    }


    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof RomanNumeral))
        {
            return false;
        }

        return num == ((RomanNumeral) obj).num;
    }


    @Override
    public int hashCode()
    {
        return num;
    }


    private static void checkRange(int arabic)
    {
        if (arabic < 1 || arabic > MAX_VALUE)
        {
            throw new NumberFormatException("Value of a Roman numeral must be positive and less than or equal to 4999.");
        }
    }
}
