package com.garlavo.android.common.util;

import java.lang.reflect.Field;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DOMAutoFill {
	
	/**
	 * Copies attribute values, then child element text, into String fields declared on the
	 * object's own class. Inherited fields are not found. A child overwrites an attribute of the
	 * same name because it is applied later.
	 */
	public static void fill(Object object,org.w3c.dom.Element element) {
		
		Class<?> clazz = object.getClass();
		
		for(int i=0;i<element.getAttributes().getLength();i++) {
			Node node = element.getAttributes().item(i);
			// Attributes with no text node, such as an empty value, are skipped.
			if(node.getFirstChild() == null) {
				continue;
			}
			
			String nodeName = node.getNodeName();
			String nodeValue = node.getFirstChild().getNodeValue().trim();
			
			
			// An empty segment of a '_' or '-' name throws StringIndexOutOfBoundsException out of
			// fill, since the renaming runs outside the try.
			String newNodeName = toFieldName(nodeName);
			
			// A missing field, or a field that cannot take a String, silently skips this name.
			try {
			Field myField = clazz.getDeclaredField(newNodeName);
			myField.setAccessible(true);
			if(myField != null) {
				myField.set(object, nodeValue );
			}
			} catch(Exception e) {
				
			}
		}
		
		// Text nodes between elements have no children, so the check below skips them, and so is a
		// child whose first child is an element. Only the first child's value is used.
		for(int i=0;i<element.getChildNodes().getLength();i++) {
			Node node = element.getChildNodes().item(i);
			if(node.getFirstChild() == null || node.getFirstChild().getNodeValue() == null) {
				continue;
			}
			
			String nodeName = node.getNodeName();
			String nodeValue = node.getFirstChild().getNodeValue().trim();
			
			
			String newNodeName = toFieldName(nodeName);
			
			try {
				Field myField = clazz.getDeclaredField(newNodeName);
				myField.setAccessible(true);
				if(myField != null) {
					myField.set(object, nodeValue);
				}
			} catch(Exception e) {
				
			}
		}
		
	}
	
	/**
	 * Rebuilds a name with '_' or '-' in camel case, for example "first_name" and "first-name"
	 * become "firstName". Any other name is returned as it is.
	 */
	private static String toFieldName(String nodeName) {
		if(nodeName.indexOf("_") == -1 && nodeName.indexOf("-") == -1) {
			return nodeName;
		}
		String newNodeName = "";
		for(String segment: nodeName.split("_")) {
			if(segment.indexOf("-") != -1) {
				for(String word : segment.split("-")) {
					newNodeName = appendWord(newNodeName, word);
				}
			} else {
				newNodeName = appendWord(newNodeName, segment);
			}
		}
		return newNodeName;
	}
	
	/**
	 * Appends one word of a '_' or '-' name in camel case: the first word starts lower case, each
	 * later one upper case, and the rest of the word is kept as it is.
	 */
	private static String appendWord(String name, String word) {
		String first = word.substring(0,1);
		return name + (name.length() == 0 ? first.toLowerCase() : first.toUpperCase()) + word.substring(1);
	}

}
