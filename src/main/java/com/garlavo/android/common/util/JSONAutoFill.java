/*
 * Fills an object's fields from a JSONObject by reflection, recursing into nested objects and
 * arrays. Each field is matched by its own name or by its AutoFill key. The lookup happens in the
 * object reached by following the AutoFill path from the root. Plain values are read as strings
 * and converted by AutoFillUtil; other types are created through their no-argument constructor and
 * filled recursively.
 */
package com.garlavo.android.common.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONAutoFill {
	
	public static void fill(Object object,JSONObject parent) {
		
		Class<?> clazz = object.getClass();
		// Covers fields declared on this class only, not inherited ones, and includes static
		// fields.
		Field[] fields = clazz.getDeclaredFields();
		for(Field field: fields) {
			try {
				JSONObject myParent = parent;
				String name = field.getName();
				AutoFill autoFill = field.getAnnotation(AutoFill.class);
				if(autoFill != null) {
					String key = autoFill.key();
					String[] paths = autoFill.path();
					
					if(key != null && key.length() > 0) {
						name = key;
					}
					
					// Falls back to the root object when a path node is missing.
					for(int i=0;i<paths.length;i++) {
						if(myParent.has(paths[i])) {
							myParent = myParent.getJSONObject(paths[i]);
						} else {
							myParent = parent;
							break;
						}
					}
				}
				
				// A missing key leaves the field at its current value.
				if(myParent.has(name) == false) {
					continue;
				}

				Class<?> type = field.getType();
				if(type.isArray()) {
					Class<?> componentType = type.getComponentType();
					JSONArray array = myParent.getJSONArray(name);
					
					int arrayLength = array.length();
					Object arrays = Array.newInstance(componentType, arrayLength);
					for(int i=0;i<arrayLength;i++) {
						if(AutoFillUtil.isPrimitiveType(componentType)) {
							String value = array.getString(i);
							Object v = AutoFillUtil.getValue(componentType, value);
							Array.set(arrays, i, v);
						} else {
							// Each element must be a JSONObject, and the component type needs an
							// accessible no-argument constructor.
							Object item = componentType.newInstance();
							JSONObject itemJSON = array.getJSONObject(i);
							fill(item, itemJSON);
							
							Array.set(arrays, i, item);
						}
					}
					
					field.setAccessible(true);
					field.set(object, arrays);
					
				} else if(AutoFillUtil.isPrimitiveType(type) == true) {
					String value = myParent.getString(name);
					AutoFillUtil.setValue(object, field, value);
				} else {
					Object myObject = type.newInstance();
					JSONObject myJSON = myParent.getJSONObject(name);
					fill(myObject,myJSON);
					
					field.setAccessible(true);
					field.set(object, myObject);
				}
			} catch(Exception e) {
				continue;
			}
		}
	}

}
