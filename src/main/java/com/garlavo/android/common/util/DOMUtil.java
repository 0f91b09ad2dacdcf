/*
 * Parses XML from a URL or a stream into DOM documents, and looks up child elements by tag name,
 * optionally checking the namespace. A single DocumentBuilder is shared by both parse methods,
 * which lock on it. It is configured once to drop comments and ignorable whitespace and to merge
 * CDATA into text. Apart from the deprecated getFirstDescendant, which searches the whole subtree,
 * the lookup helpers scan only immediate children.
 */
package com.garlavo.android.common.util;

import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMUtil {
	
	private static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	private static DocumentBuilder builder;
	
	static {
		factory.setIgnoringComments(true);
		factory.setIgnoringElementContentWhitespace(true);
		factory.setCoalescing(true);
		
		// Keep external entities from being resolved where the parser supports it.
		try {
			// A parser that rejects either feature throws here. The catch still lets the builder
			// be created, but if the first feature is rejected the second is not tried.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			
		}
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (Exception e) {
			
		}
	}

	/**
	 * Errors from fetching the data pass through from HttpDataService, and any exception raised
	 * while parsing is wrapped in ParserException.
	 */
	public static Document parse(String url) throws ConnectionException, NotFoundException, ParserException {
		Reader reader = null;
		try {
			reader = new StringReader(HttpDataService.getRemoteData(url));
			try {
				// The builder is shared and parses one document at a time (MultiXMLLoader calls in parallel).
				synchronized (builder) {
					return builder.parse(new InputSource(reader));
				}
			} catch(Exception e) {
				throw new ParserException(e);
			}
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			reader = null;
		}
	}
	
	/**
	 * Closes the stream whether parsing succeeds or fails. I/O errors become ConnectionException
	 * and malformed XML becomes ParserException.
	 */
	public static Document parse(InputStream is) throws ConnectionException, ParserException {
		try {
			synchronized (builder) {
				return builder.parse(is);
			}
		} catch (IOException ioe) {
			throw new ConnectionException(ioe);
		} catch (SAXException saxe) {
			throw new ParserException(saxe);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
				is = null;
			}
		}
	}
	
	/**
	 * Compares the tag name exactly as written, prefix included. A null or empty namespace skips
	 * the namespace check; otherwise the child's namespace URI must equal it. The factory above is
	 * not made namespace-aware, so elements it parses report a null URI and a non-empty namespace
	 * finds no match among them.
	 */
	public static boolean containsChild(Element parent, String namespace,
			String childName) {
		NodeList nodeList = parent.getChildNodes();
		Node node;
		Element e;

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node instanceof Element) {
				e = (Element) node;
				if (e.getTagName().equals(childName)) {
					if (namespace == null || namespace.length() == 0) {
						return true;
					} else if (namespace.equals(e.getNamespaceURI())) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Passes an empty namespace, so only the tag name is compared.
	 */
	public static boolean containsChild(Element parent, String childName) {
		return containsChild(parent, "", childName);
	}

	@Deprecated
	public static Node getFirstDescendant(Element parent, String childName) {
		NodeList nodeList = parent.getElementsByTagName(childName);

		if (nodeList == null || nodeList.getLength() == 0) {
			return null;
		} else {
			return nodeList.item(0);
		}
	}

	/**
	 * Returns the first direct child element with that exact tag name, or null. Text and other
	 * non-element nodes are skipped.
	 */
	public static Node getChildNode(Element parent, String childName) {
		NodeList nodeList = parent.getChildNodes();
		Node node;
		Element e;

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node instanceof Element) {
				e = (Element) node;
				if (e.getTagName().equals(childName)) {
					return e;
				}
			}
		}

		return null;
	}
	
	/**
	 * Null when no such child exists; otherwise the child's first text as getTextValue reads it.
	 */
	public static String getChildValue(Element parent, String childName) {
		Node child = getChildNode(parent, childName);
		
		return (child != null) ? getTextValue(child) : null;
	}
	
	/**
	 * Reads only the first child's value. For <a>x</a> it gives "x", an empty element gives null,
	 * and an element whose first child is another element also gives null, because elements have
	 * no node value.
	 */
	public static String getTextValue(Node node) {
		if(!node.hasChildNodes()) {
			return null;
		}
		
		return node.getFirstChild().getNodeValue();
	}

	public static Node getChildNode(Element parent, String namespace,
			String childName) {
		NodeList nodeList = parent.getChildNodes();
		Node node;
		Element e;

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node instanceof Element) {
				e = (Element) node;
				if (e.getTagName().equals(childName)) {
					if (namespace == null || namespace.length() == 0) {
						return e;
					} else if (namespace.equals(e.getNamespaceURI())) {
						return e;
					}
				}
			}
		}

		return null;
	}

}
