/*
 * Turns a highlights XML feed into a list of Highlight beans, one per item element anywhere below
 * the root. The public parse takes the feed URL as the first argument, fetches and parses it, and
 * fills each bean with DOMAutoFill before setting the video-clip value by hand. Any failure is
 * printed and dropped, giving null, and a feed without items also returns null rather than an
 * empty list.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.Highlight;
import com.garlavo.android.common.util.DOMAutoFill;
import com.garlavo.android.common.util.DOMUtil;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HighlightsParser implements IHighlightsParser {

    @Override
    public ArrayList<Highlight> parse(String... params) {
        ArrayList<Highlight> list = null;
        Document doc;
        try {
            doc = DOMUtil.parse(params[0]);
            list = parse(doc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    private ArrayList<Highlight> parse(Document doc) {
        ArrayList<Highlight> list = null;
        Element rootElement = doc.getDocumentElement();
        Element itemsElement = rootElement;

        if (itemsElement != null) {
            // The root itself holds the items, and getElementsByTagName searches every depth, so
            // an item nested inside another item also becomes a bean.
            NodeList itemList = itemsElement.getElementsByTagName("item");
            if (itemList != null) {
                int length = itemList.getLength();
                if (length > 0) {
                    list = new ArrayList<Highlight>();
                    Element itemElement;
                    Node node;
                    Highlight highlight;
                    for (int index = 0; index < length; index++) {
                        node = itemList.item(index);
                        if (node instanceof Element) {
                            itemElement = (Element) node;
                            highlight = parseItem(itemElement);
                            list.add(highlight);
                        }
                    }
                }
            }

        }

        return list;
    }

    private Highlight parseItem(Element element) {
        Highlight highlight = new Highlight();
        DOMAutoFill.fill(highlight, element);

        if (DOMUtil.containsChild(element, "video-clip")) {
            // This runs after fill, so when a video-clip child exists its value replaces anything
            // fill put in the bean's videoClip.
            String videoClip = DOMUtil.getChildValue(element, "video-clip");
            highlight.setVideoClip(videoClip);
        }

        return highlight;
    }

}
