/*
 * Converts strings to numbers and booleans, returning a caller-given default instead of throwing
 * when the text does not parse.
 */
package com.garlavo.android.common.util;

public class ParseUtil
{
    /**
     * Returns defaultValue whenever value does not parse. Integer.parseInt(null) also throws
     * NumberFormatException, so null yields defaultValue.
     */
    public static int parseInt(String value, int defaultValue)
    {
        try
        {
            defaultValue = Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {

        }

        return defaultValue;
    }

    public static long parseLong(String value, long defaultValue)
    {
        try
        {

            defaultValue = Long.parseLong(value);
        }
        catch (NumberFormatException e)
        {

        }

        return defaultValue;
    }

    /**
     * Values outside -128..127, such as "200", fail to parse and return defaultValue.
     */
    public static byte parseByte(String value, byte defaultValue)
    {
        try
        {
            defaultValue = Byte.parseByte(value);
        }
        catch (NumberFormatException e)
        {

        }

        return defaultValue;
    }

    /**
     * Numeric text is true only above zero, so "1" is true and "0" or "-3" are false. Other text
     * falls back to Boolean.parseBoolean, which accepts "true" in any case, and null gives false.
     */
    public static boolean parseBoolean(String value)
    {
        boolean result;

        try
        {
            result = Integer.parseInt(value) > 0;
        }
        catch (NumberFormatException e)
        {
            result = Boolean.parseBoolean(value);
        }

        return result;
    }
}
