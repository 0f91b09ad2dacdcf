/*
 * Fetches an XML document and turns every "sport" element under its first "sports" element into a
 * Sport bean via DOMAutoFill.fill. All methods are static, and the string overload swallows
 * exceptions and returns null.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.Sport;
import com.garlavo.android.common.util.DOMAutoFill;
import com.garlavo.android.common.util.DOMUtil;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SportsParser {

	public static ArrayList<Sport> parse(String url) {
		ArrayList<Sport> list = null;

		try {
			Document doc = DOMUtil.parse(url);
			list = SportsParser.parse(doc);
		} catch (Exception e) {
		}

		return list;
	}

	private static ArrayList<Sport> parse(Document doc) {
		ArrayList<Sport> list = null;
		Element root = doc.getDocumentElement();
		boolean containSports = DOMUtil.containsChild(root, "sports");
		// The list is created as soon as a "sports" child exists, so an empty list means the
		// container had no sport entries, while null means it was absent or the fetch or parse
		// failed.
		if(containSports){
			list = new ArrayList<Sport>();
			Element sportsElement = (Element) DOMUtil.getFirstDescendant(root, "sports");
			NodeList nodeList = sportsElement.getElementsByTagName("sport");
			for(int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if(node instanceof Element) {
					Element e = (Element) node;
					Sport sport = SportsParser.parse(e);
					if (sport != null)
						list.add(sport);
				}
			}
		}

		return list;
	}

	private static Sport parse(Element element) {
		Sport sport = new Sport();
		DOMAutoFill.fill(sport, element);
		return sport;
	}
}
