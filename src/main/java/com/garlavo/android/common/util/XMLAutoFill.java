/*
 * Fills an object's fields from a DOM element by matching each declared field name to an attribute
 * or child element of the same name, recursing into arrays and nested objects. An AutoFill
 * annotation on a field can replace that name with its key and first walk down a path of child
 * elements. Each field is handled on its own, so an exception on one field leaves it unset while
 * the rest continue.
 */
package com.garlavo.android.common.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLAutoFill
{
    public static void fill(Object instance, Element element)
    {
        Class<?> clazz = instance.getClass();
        // getDeclaredFields covers only fields declared by the instance's own class, not inherited
        // ones.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields)
        {
            try
            {
                Element ele = element;
                String fieldName = field.getName();
                AutoFill autoFill = field.getAnnotation(AutoFill.class);
                if (autoFill != null)
                {
                    String key = autoFill.key();
                    String[] path = autoFill.path();
                    if (key != null && key.length() > 0)
                    {
                        fieldName = key;
                    }
                    // Each path step descends one child level. If any step is missing, the lookup
                    // starts over from the root element rather than the partly walked one, so path
                    // {"a","b"} on a root whose a has no b reads from the root.
                    for (int i = 0; i < path.length; i++)
                    {
                        String item = path[i];
                        if (!DOMUtil.containsChild(ele, "", item))
                        {
                            ele = element;
                            break;
                        }
                        else
                        {
                            ele = (Element) DOMUtil.getChildNode(ele, "", item);
                        }
                    }
                }
                // An attribute takes precedence over a child element with the same name.
                if (ele.hasAttribute(fieldName)) // attr
                {
                    String value = ele.getAttribute(fieldName);
                    AutoFillUtil.setValue(instance, field, value);
                }
                else if (DOMUtil.containsChild(ele, fieldName)) // child element
                {
                    Class<?> valueClazz = field.getType();

                    if (valueClazz.isArray()) // array
                    {
                        Class<?> componentClazz = valueClazz.getComponentType();
                        // getElementsByTagName returns every descendant with that name in document
                        // order, not only direct children, and that count sets the array length.
                        NodeList nodeList = ele.getElementsByTagName(fieldName);
                        int length = nodeList.getLength();
                        Object arrayField = Array.newInstance(componentClazz, length);
                        for (int i = 0; i < length; i++)
                        {
                            if (AutoFillUtil.isPrimitiveType(componentClazz))
                            {
                                Element e = (Element) nodeList.item(i);
                                String value = DOMUtil.getTextValue(e);
                                Object v = AutoFillUtil.getValue(componentClazz, value);
                                Array.set(arrayField, i, v);
                            }
                            else
                            {
                                // Non-primitive components need a no-argument constructor and are
                                // filled recursively from their own element.
                                Object item = componentClazz.newInstance();
                                Element e = (Element) nodeList.item(i);
                                fill(item, e);
                                Array.set(arrayField, i, item);
                            }
                        }
                        field.setAccessible(true);
                        field.set(instance, arrayField);
                    }
                    else if (AutoFillUtil.isPrimitiveType(valueClazz))
                    {
                        String value = DOMUtil.getChildValue(ele, fieldName);
                        AutoFillUtil.setValue(instance, field, value);
                    }
                    else
                    {
                        // The nested object also needs a no-argument constructor and is filled
                        // recursively from the child element before it is assigned.
                        Object fieldObject = valueClazz.newInstance();
                        Element fieldElement = (Element) DOMUtil.getChildNode(ele,
                                fieldName);
                        fill(fieldObject, fieldElement);
                        field.setAccessible(true);
                        field.set(instance, fieldObject);
                    }
                }
            }
            catch (Exception e)
            {

            }
        }
    }
}
