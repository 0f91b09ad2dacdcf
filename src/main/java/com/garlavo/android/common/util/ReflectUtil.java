/*
 * Reflection helpers that call a public method by name, create an instance from a class name, and
 * assign a string to a field after converting it to the field's primitive type.
 */
package com.garlavo.android.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil
{

    /**
     * Matches on name alone among public methods, inherited ones included, so with overloads
     * whichever getMethods lists first is called. Returns null when no method has that name.
     */
    public static Object invoke(Object target, String methodName, Object[] param)
            throws InvocationTargetException, IllegalAccessException
    {
        Class<?> cls = target.getClass();
        Method method = findMethodByName(cls, methodName);
        return (method == null) ? null : method.invoke(target, param);
    }

    /**
     * Needs a reachable no-argument constructor, and any failure to load or construct yields null.
     */
    public static Object getObjectByClassName(String className)
    {
        Object obj = null;

        try
        {
            Class<?> cls = Class.forName(className);
            obj = cls.newInstance();
        }
        catch (Exception e)
        {
        }

        return obj;
    }

    private static Method findMethodByName(Class<?> cls, String methodName)
    {
        Method[] methods = cls.getMethods();

        for (Method method : methods)
        {
            if (method.getName().equals(methodName))
            {
                return method;
            }
        }

        return null;
    }

    /**
     * A primitive field gets the parsed value, so "7" on an int field sets 7, while any other
     * type, wrappers included, receives the string unchanged. A NumberFormatException from parsing
     * propagates, and "1" on a boolean field sets false.
     */
    public static void setField(Object instance, Field field, String strValue)
            throws IllegalArgumentException, IllegalAccessException
    {
        Class<?> cls = field.getType();

        Object fieldValue = strValue;

        if (cls == int.class)
        {
            fieldValue = Integer.parseInt(strValue);
        }
        else if (cls == long.class)
        {
            fieldValue = Long.parseLong(strValue);
        }
        else if (cls == short.class)
        {
            fieldValue = Short.parseShort(strValue);
        }
        else if (cls == byte.class)
        {
            fieldValue = Byte.parseByte(strValue);
        }
        else if (cls == float.class)
        {
            fieldValue = Float.parseFloat(strValue);
        }
        else if (cls == double.class)
        {
            fieldValue = Double.parseDouble(strValue);
        }
        else if (cls == boolean.class)
        {
            fieldValue = Boolean.parseBoolean(strValue);
        }

        field.set(instance, fieldValue);
    }
}
