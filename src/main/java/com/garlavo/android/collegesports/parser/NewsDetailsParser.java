/*
 * Fetches a news article feed and fills a NewsDetails bean from the document's root element with
 * DOMAutoFill. Fetch and parse failures from DOMUtil.parse reach the caller. A document without a
 * root element is reported as NotFoundException rather than returned as null.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.NewsDetails;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;
import com.garlavo.android.common.util.DOMAutoFill;
import com.garlavo.android.common.util.DOMUtil;
import com.garlavo.android.framework.parser.IParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewsDetailsParser implements IParser<NewsDetails> {
    public NewsDetails parse(String... params) throws ConnectionException, NotFoundException, ParserException {
        String feedUrl = params[0];
        Document doc;
        doc = DOMUtil.parse(feedUrl);
        NewsDetails newsDetails = parse(doc);
        if (newsDetails == null) {
            throw new NotFoundException();
        }

        return newsDetails;
    }

    private NewsDetails parse(Document doc) {
        NewsDetails newsDetails = null;
        Element rootElement = doc.getDocumentElement();
        Element itemElement = rootElement;
        // getDocumentElement is null only when the document has no root; that leaves newsDetails
        // null and makes the caller throw NotFoundException.
        if (itemElement != null) {
            newsDetails = parseItem(itemElement);
        }

        return newsDetails;
    }

    private NewsDetails parseItem(Element element) {
        NewsDetails newsDetails = new NewsDetails();

        DOMAutoFill.fill(newsDetails, element);

        return newsDetails;
    }
}
