/*
 * Fetches and parses an XML feed, then fills one ClipDetails bean from the document's root element
 * with DOMAutoFill. Fetch and parse failures from DOMUtil.parse reach the caller as checked
 * exceptions, while any failure during filling is dropped and gives null.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.ClipDetails;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;
import com.garlavo.android.common.util.DOMAutoFill;
import com.garlavo.android.common.util.DOMUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClipDetailsParser {

    public static ClipDetails parse(String feedUrl) throws ConnectionException, NotFoundException, ParserException {
        Document document = DOMUtil.parse(feedUrl);
        ClipDetails clipDetails = null;

        try {
            clipDetails = parse(document);
        } catch (Exception e) {
        }

        return clipDetails;
    }

    private static ClipDetails parse(Document document) {
        Element rootElement = document.getDocumentElement();
        // The root element itself is treated as the item, so its children supply the bean's
        // fields.
        Element itemElement = rootElement;
        return parseItem(itemElement);
    }

    private static ClipDetails parseItem(Element element) {
        ClipDetails clipDetails = new ClipDetails();

        DOMAutoFill.fill(clipDetails, element);

        return clipDetails;
    }

}
