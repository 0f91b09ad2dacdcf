/*
 * Turns an XML feed into a list of Latest beans. The public parse fetches and parses the URL given
 * as the first argument and finds the first channel element below the root. It then fills one bean
 * with DOMAutoFill for each item element inside that channel. Failures are printed and dropped,
 * giving null, and a feed with no channel or no items also gives null.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.Latest;
import com.garlavo.android.common.util.DOMAutoFill;
import com.garlavo.android.common.util.DOMUtil;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LatestParser implements ILatestParser {

    @Override
    public ArrayList<Latest> parse(String... params) {
        ArrayList<Latest> list = null;
        Document doc;
        try {
            doc = DOMUtil.parse(params[0]);
            list = parse(doc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    private ArrayList<Latest> parse(Document doc) {
        ArrayList<Latest> list = null;
        Element parentElement = (Element) DOMUtil.getFirstDescendant(doc.getDocumentElement(), "channel");
        if(parentElement!=null) {
            // Matches item at any depth under the channel, in document order, so nested items are
            // included as well.
            NodeList childList = parentElement.getElementsByTagName("item");
            if(childList!=null) {
                int length = childList.getLength();
                if(length>0) {
                    list = new ArrayList<Latest>();
                    Latest latest;
                    Element element;
                    Node node;
                    for(int index=0; index<length; index++) {
                        node = childList.item(index);
                        if(node instanceof Element) {
                            element = (Element) node;
                            latest = parseItem(element);
                            list.add(latest);
                        }
                    }
                }
            }
        }
        return list;
    }

    private Latest parseItem(Element element) {
        Latest latest = new Latest();
        DOMAutoFill.fill(latest, element);

        return latest;
    }

}
