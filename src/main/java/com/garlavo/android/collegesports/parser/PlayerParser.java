/*
 * Builds Player beans from the "player" elements beneath the first "players" element of an XML
 * document fetched from the first argument, passing each element and a new bean to
 * DOMAutoFill.fill.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.Player;
import com.garlavo.android.common.util.DOMAutoFill;
import com.garlavo.android.common.util.DOMUtil;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlayerParser implements IPlayerParser {

	@Override
	public ArrayList<Player> parse(String... params) {
		ArrayList<Player> list = null;
		// Every exception, including a missing argument, is swallowed without logging, and the
		// method returns null.
		try {
			Document doc = DOMUtil.parse(params[0]);
			list = parse(doc);
		} catch (Exception e) {
		}
		
		return list;
	}

	private ArrayList<Player> parse(Document doc) {
		ArrayList<Player> list = null;
	
		Element root = doc.getDocumentElement();
		
		Element playersElement = (Element) DOMUtil.getFirstDescendant(root, "players");
		if(playersElement != null) {
			// getElementsByTagName matches "player" elements at any depth under the container, in
			// document order.
			NodeList nodes = playersElement.getElementsByTagName("player");
			if(nodes != null){
				final int count = nodes.getLength();
				// With no matches the list is never created, so null comes back instead of an
				// empty list.
				if(count > 0) {
					list = new ArrayList<Player>();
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

	private Player parseItem(Element element) {
		Player item = new Player();
		DOMAutoFill.fill(item, element);
		return item;
	
	}
}
