package com.garlavo.android.common.util;

public class ParseUtil
{
    /**
     * Returns the fallback v whenever s does not parse. Integer.parseInt(null) also throws
     * NumberFormatException, so null yields v.
     */
    public static int parseInt(String s, int v)
    {
        try
        {
            v = Integer.parseInt(s);
        }
        catch (NumberFormatException npe)
        {

        }

        return v;
    }

    public static long parseLong(String s, long v)
    {
        try
        {

            v = Long.parseLong(s);
        }
        catch (NumberFormatException npe)
        {

        }

        return v;
    }

    public static byte parseByte(String s, byte v)
    {
        try
        {
            v = Byte.parseByte(s);
        }
        catch (NumberFormatException npe)
        {

        }

        return v;
    }

    /**
     * Numeric text is true only above zero, so "2" is true and "0" or "-1" is false. Other text is
     * true only for "true", in any case.
     */
    public static boolean parseBoolean(String s)
    {
        boolean b;

        try
        {
            b = Integer.parseInt(s) > 0;
        }
        catch (NumberFormatException e)
        {
            b = Boolean.parseBoolean(s);
        }

        return b;
    }
}
