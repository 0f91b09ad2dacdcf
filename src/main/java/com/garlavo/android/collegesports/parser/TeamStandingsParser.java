/*
 * Fetches an XML standings document from the first argument and returns a TeamStandings bean for
 * each "team" element found under the first "standings" element, filled by DOMAutoFill.fill.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.TeamStandings;
import com.garlavo.android.common.util.DOMAutoFill;
import com.garlavo.android.common.util.DOMUtil;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TeamStandingsParser {

	public static ArrayList<TeamStandings> parse(String... params) {
		ArrayList<TeamStandings> list = null;
		// Failures, including an empty argument array, are printed and yield null.
		try {
			Document doc = DOMUtil.parse(params[0]);
			list = parse(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}

	private static ArrayList<TeamStandings> parse(Document doc) {
		ArrayList<TeamStandings> list = null;
	
		Element root = doc.getDocumentElement();
		Element standingsElement = (Element) DOMUtil.getFirstDescendant(root, "standings");
		if(standingsElement != null) {
			// Matching is by tag at any depth, so team elements nested inside other team elements
			// would also each become an entry.
			NodeList nodes = standingsElement.getElementsByTagName("team");
			if(nodes != null){
				final int count = nodes.getLength();
				// No matching team elements leaves the list null rather than empty.
				if(count > 0) {
					list = new ArrayList<TeamStandings>();
					for(int i = 0;i < count;i++){
						Node node = nodes.item(i);
						if(node instanceof Element){
							list.add(parseItem((Element)node));
						}
					}
				}
			}
		}
		
		return list;
	}

	private static TeamStandings parseItem(Element element) {
		TeamStandings item = new TeamStandings();
		DOMAutoFill.fill(item, element);
		return item;
	}
}
