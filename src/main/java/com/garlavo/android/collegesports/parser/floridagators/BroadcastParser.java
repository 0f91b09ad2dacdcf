/*
 * Turns an XML broadcast feed into a BroatCastList. The public parse hands its first argument to
 * DOMUtil.parse, and the private parse walks the event elements under the events element.
 * parseBroadCastItem then fills one BroadCast per element through DOMAutoFill. Callers get null
 * both when parsing throws and when no events are found.
 */
package com.garlavo.android.collegesports.parser.floridagators;

import com.garlavo.android.collegesports.bean.floridagators.BroadCast;
import com.garlavo.android.collegesports.bean.floridagators.BroatCastList;
import com.garlavo.android.common.util.DOMAutoFill;
import com.garlavo.android.common.util.DOMUtil;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BroadcastParser implements IBroadcastParser {
    @Override
    public BroatCastList parse(String... params) {
        BroatCastList list = null;
        try {
            Document doc = DOMUtil.parse(params[0]);
            list = parse(doc);
        } catch (Exception e) {
            //ignore;
        }
        return list;
    }

    private BroatCastList parse(Document doc) {
        BroatCastList broatCastList = new BroatCastList();
        ArrayList<BroadCast> list = new ArrayList<BroadCast>();
        Element root = doc.getDocumentElement();
        if (DOMUtil.containsChild(root, "events")) {
            Node events = DOMUtil.getFirstDescendant(root, "events");
            // getElementsByTagName matches event elements at any depth below events, in document
            // order, not only direct children.
            NodeList nodeList = ((Element) events).getElementsByTagName("event");
            int length = nodeList.getLength();
            for (int i = 0; i < length; i++) {
                Node node = nodeList.item(i);
                if (node instanceof Element) {
                    Element e = (Element) node;
                    BroadCast broadCast = parseBroadCastItem(e);
                    list.add(broadCast);
                }
            }
        }
        broatCastList.setList(list);
        // An empty list yields null, so a feed with zero events looks the same to callers as a
        // failed parse.
        return (list == null || list.isEmpty()) ? null : broatCastList;
    }

    private BroadCast parseBroadCastItem(Element element) {
        BroadCast broadCast = new BroadCast();
        DOMAutoFill.fill(broadCast, element);
        return broadCast;
    }
}
