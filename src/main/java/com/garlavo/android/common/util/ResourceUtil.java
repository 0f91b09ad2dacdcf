/*
 * Looks up a generated resource id by reflection on a package's R class, returning -1 when any
 * step fails.
 */
package com.garlavo.android.common.util;

import java.lang.reflect.Field;

public class ResourceUtil
{
    /**
     * For packageName "p", className "string" and name "title", this loads p.R, picks the nested
     * class whose name ends with "string", and reads its int field title. If no nested class
     * matches, the resulting exception also gives -1.
     */
    public static int getResourceIdByName(String packageName, String className, String name)
    {
        Class<?> clazz;
        int id = -1;

        try
        {
            clazz = Class.forName(packageName + ".R");

            Class<?> subClazz = getSubClass(clazz, className);
            Object subInstance = subClazz.newInstance();

            Field field = subClazz.getField(name);
            id = field.getInt(subInstance);

        }
        catch (Exception e)
        {

        }

        return id;
    }

    private static Class<?> getSubClass(Class<?> clazz, String subclassName)
    {
        Class<?> subClassArr[] = clazz.getDeclaredClasses();
        for (int i = 0; i < subClassArr.length; i++)
        {
            if ((subClassArr[i].getName()).endsWith(subclassName))
            {
                return subClassArr[i];
            }
        }
        return null;
    }
}
