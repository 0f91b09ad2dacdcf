/*
 * Loads college game schedules from one XML feed or from several, turning each "event" element
 * under "events" into a CollegeGame and collecting them in a CollegeSchedule. The varargs entry
 * point decides how the arguments form URLs, the string overload fetches one document, the
 * document overload finds the events, and the element overload fills a bean. Empty results surface
 * as NotFoundException, not as an empty schedule.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.CollegeGame;
import com.garlavo.android.collegesports.bean.CollegeSchedule;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;
import com.garlavo.android.common.util.DOMAutoFill;
import com.garlavo.android.common.util.DOMUtil;
import com.garlavo.android.common.util.MultiXMLLoader;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScheduleParser implements IScheduleParser {

	@Override
	public CollegeSchedule parse(String... url) throws ConnectionException, NotFoundException, ParserException {
		
		final int count = url.length;
		if(count > 0) {
			// One argument is used as a full URL; two are joined by plain concatenation, so
			// ("base", "part") fetches "basepart".
			if (count == 1) {
				return parse(url[0]);
			} else if (count == 2) {
				return parse(url[0] + url[1]);
			} else {
				// With three or more, url[0] is a base and the rest are options for
				// MultiXMLLoader; for ("b", "x", "y") options is {"x", "y"}, and the returned map
				// is read by those same keys.
				String[] options = new String[count - 1];
				for (int i = 0; i < count - 1; i++) {
					options[i] = url[i + 1];
				}
				Map<String, Document> result = new MultiXMLLoader(url[0], options).load();
				ArrayList<CollegeGame> fullList = new ArrayList<CollegeGame>();
				if(result != null && !result.isEmpty()) {
					CollegeSchedule cs;
					Document doc;
					ArrayList<CollegeGame> list;
					// Walking options rather than the map keeps games in argument order; a
					// document that fails to parse or has no events is skipped silently.
					for (String key : options) {
						doc = result.get(key);
						if (doc != null) {
							try {
								cs = parse(doc);
								if(cs != null) {
									list = cs.getList();
									if(list != null){
										fullList.addAll(list);
									}
								}
							} catch (Exception e) {
							}
						}
					}

					if (!fullList.isEmpty()) {
						cs = new CollegeSchedule();
						cs.setList(fullList);
						return cs;
					}
				}

                // Reached when no feed contributed any game or loading returned nothing.
                throw new NotFoundException();
			}
		}

		// Only an empty argument array reaches this point.
		throw new ParserException();
	}

	private CollegeSchedule parse(String url) throws ConnectionException, NotFoundException, ParserException {
		Document doc = DOMUtil.parse(url);
		return parse(doc);
	}

    private CollegeSchedule parse(Document doc) throws NotFoundException, ParserException {
		Element root = doc.getDocumentElement();
		
		// A document with no events child, or with one holding no event elements, ends in
		// NotFoundException.
		boolean containEvents = DOMUtil.containsChild(root, "events");
		if(containEvents) {
			Element eventsElement = (Element) DOMUtil.getFirstDescendant(root, "events");
			NodeList nodeList = eventsElement.getElementsByTagName("event");
			
			CollegeSchedule schedule = new CollegeSchedule();

			ArrayList<CollegeGame> list = new ArrayList<CollegeGame>();
			
			CollegeGame game;
			for(int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if(node instanceof Element) {
					Element e = (Element) node;
					game = parse(e);
					list.add(game);
				}
			}
			
			if(!list.isEmpty()){
				schedule.setList(list);
				return schedule;
			}
		}

        throw new NotFoundException();
	}

	private CollegeGame parse(Element element) {
		CollegeGame game = new CollegeGame();
		DOMAutoFill.fill(game, element);
		return game;
	}
}
