/*
 * Converts string values into the field types the reflective fillers support: the numeric
 * primitives and their wrappers, booleans and String. isPrimitiveType decides which types count as
 * plain values. setValue parses a string and writes it straight into a field, while getValue
 * parses a string into a boxed object that JSONAutoFill stores in array slots. All three treat a
 * wrapper and its primitive alike.
 */
package com.garlavo.android.common.util;

import java.lang.reflect.Field;

public class AutoFillUtil {

	/**
	 * String counts here too, so callers read it as a plain value from text rather than creating a
	 * nested object for it.
	 */
	public static boolean isPrimitiveType(final Class<?> clazz) {
		if(clazz == Integer.class || clazz == int.class
				|| clazz == Long.class || clazz == long.class
				|| clazz == Byte.class || clazz == byte.class
				|| clazz == Short.class || clazz == short.class
				|| clazz == Float.class || clazz == float.class
				|| clazz == Double.class || clazz == double.class
				|| clazz == Boolean.class || clazz == boolean.class
				|| clazz == String.class) {
			return true;
		}
		return false;
	}

	/**
	 * Parse failures surface as NumberFormatException, and a field of any other type is left
	 * unchanged without an error. The boolean parse gives true only for "true" in any case, so
	 * "yes" gives false.
	 */
	public static void setValue(Object object,Field field,String value) throws IllegalAccessException {
		
		Class<?> clazz = field.getType();
		// Lets private fields be written. This runs before the type checks, so it happens even
		// when no branch matches.
		field.setAccessible(true);
		if(clazz == Integer.class || clazz == int.class) {
			int intValue = Integer.parseInt(value);
			field.set(object, intValue);
		} else if(clazz == Long.class || clazz == long.class) {
			long longValue = Long.parseLong(value);
			field.set(object, longValue);
		} else if(clazz == Byte.class || clazz == byte.class) {
			byte byteValue = Byte.parseByte(value);
			field.set(object, byteValue);
		} else if(clazz == Short.class || clazz == short.class) {
			short shortValue = Short.parseShort(value);
			field.set(object, shortValue);
		} else if(clazz == Float.class || clazz == float.class) {
			float floatValue = Float.parseFloat(value);
			field.set(object, floatValue);
		} else if(clazz == Double.class || clazz == double.class) {
			double doubleValue = Double.parseDouble(value);
			field.set(object, doubleValue);
		} else if(clazz == Boolean.class || clazz == boolean.class) {
			boolean booleanValue = Boolean.parseBoolean(value);
			field.set(object, booleanValue);
		} else if(clazz == String.class) {
			field.set(object, value);
		}
		
	}
	
	/**
	 * Unlike setValue, an unsupported type throws IllegalArgumentException instead of being
	 * ignored.
	 */
	public static Object getValue(final Class<?> clazz, String value) {
		final Object boxedValue;
		if(clazz == Integer.class || clazz == int.class) {
			int intValue = Integer.parseInt(value);
			boxedValue = new Integer(intValue);
		} else if(clazz == Long.class || clazz == long.class) {
			long longValue = Long.parseLong(value);
			boxedValue = new Long(longValue);
		} else if(clazz == Byte.class || clazz == byte.class) {
			byte byteValue = Byte.parseByte(value);
			boxedValue = new Byte(byteValue);
		} else if(clazz == Short.class || clazz == short.class) {
			short shortValue = Short.parseShort(value);
			boxedValue = new Short(shortValue);
		} else if(clazz == Float.class || clazz == float.class) {
			float floatValue = Float.parseFloat(value);
			boxedValue = new Float(floatValue);
		} else if(clazz == Double.class || clazz == double.class) {
			double doubleValue = Double.parseDouble(value);
			boxedValue = new Double(doubleValue);
		} else if(clazz == Boolean.class || clazz == boolean.class) {
			boolean booleanValue = Boolean.parseBoolean(value);
			boxedValue = new Boolean(booleanValue);
		} else if(clazz == String.class) {
			boxedValue = value;
		} else {
			throw new IllegalArgumentException(clazz.getName() + " is not a primitive type.");
		}
		
		return boxedValue;
	}

}
