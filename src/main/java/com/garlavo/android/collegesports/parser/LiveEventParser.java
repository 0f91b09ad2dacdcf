/*
 * Turns a live event XML feed into a list of LiveEvent beans, one per item element found anywhere
 * below the root. The public parse fetches the URL given as the first argument and hands the
 * document to a private pass that fills each bean with DOMAutoFill. Any failure is printed and
 * dropped, returning null, and a document with no item elements also returns null instead of an
 * empty list.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.LiveEvent;
import com.garlavo.android.common.util.DOMAutoFill;
import com.garlavo.android.common.util.DOMUtil;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LiveEventParser implements ILiveEventParser {

    @Override
    public ArrayList<LiveEvent> parse(String... params) {
        ArrayList<LiveEvent> list = null;
        Document doc;
        try {
            doc = DOMUtil.parse(params[0]);
            list = parse(doc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    private ArrayList<LiveEvent> parse(Document doc) {
        ArrayList<LiveEvent> list = null;
        Element rootElement = doc.getDocumentElement();
        Element itemsElement = rootElement;

        // getDocumentElement is null only for a document without a root, and then no list is
        // built.
        if (itemsElement != null) {
            NodeList itemList = itemsElement.getElementsByTagName("item");
            if (itemList != null) {
                int length = itemList.getLength();
                if (length > 0) {
                    list = new ArrayList<LiveEvent>();
                    Element itemElement;
                    Node node;
                    LiveEvent liveEvent;
                    for (int index = 0; index < length; index++) {
                        node = itemList.item(index);
                        if (node instanceof Element) {
                            itemElement = (Element) node;
                            liveEvent = parseItem(itemElement);
                            list.add(liveEvent);
                        }
                    }
                }
            }
        }

        return list;
    }

    private LiveEvent parseItem(Element element) {
        LiveEvent liveEvent = new LiveEvent();
        DOMAutoFill.fill(liveEvent, element);
        return liveEvent;
    }

}
