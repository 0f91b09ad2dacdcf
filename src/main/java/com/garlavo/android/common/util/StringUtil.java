/*
 * Null-tolerant checks for blank strings, where blank means null or made only of characters that
 * trim removes.
 */
package com.garlavo.android.common.util;

public class StringUtil
{
    public static boolean isBlankSpace(String value)
    {
        return value == null || value.trim().length() == 0;
    }

    /**
     * An empty argument list counts as all blank, and the loop stops at the first non-blank value.
     */
    public static boolean isAllBlankSpace(String... values)
    {
        if (values.length == 0)
        {
            return true;
        }

        boolean result = true;

        for (String value : values)
        {
            result &= isBlankSpace(value);

            if (result == false)
            {
                break;
            }
        }

        return result;
    }

    /**
     * Returns true as soon as any one argument, the first included, is blank.
     */
    public static boolean hasBlankSpace(String value, String... values)
    {
        if (isBlankSpace(value))
        {
            return true;
        }

        if (values.length > 0)
        {
            for (String tempValue : values)
            {
                if (isBlankSpace(tempValue))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Null becomes an empty string, and other values are returned unchanged.
     */
    public static String ignoreNull(String value)
    {
        return value == null ? new String() : value;
    }
}
