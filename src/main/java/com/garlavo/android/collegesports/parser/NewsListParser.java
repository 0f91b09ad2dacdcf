/*
 * Turns a news XML feed into a NewsList holding one NewsItem per item element under the first news
 * element. The public parse fetches the URL given as the first argument and drops any failure,
 * giving null. A feed without news or without items also gives null rather than an empty NewsList.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.NewsItem;
import com.garlavo.android.collegesports.bean.NewsList;
import com.garlavo.android.common.util.DOMAutoFill;
import com.garlavo.android.common.util.DOMUtil;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewsListParser implements INewsListParser {
    public NewsList parse(String... params) {
        NewsList newsList = null;
        Document doc;
        try {
            doc = DOMUtil.parse(params[0]);
            newsList = parse(doc);
        } catch (Exception e) {
        }

        return newsList;
    }

    private NewsList parse(Document doc) {
        NewsList newsList = new NewsList();

        ArrayList<NewsItem> list = new ArrayList<NewsItem>();
        Element rootElement = doc.getDocumentElement();
        // Items are read only from the first news element, and item tags at any depth under it
        // count.
        if (DOMUtil.containsChild(rootElement, "news")) {
            Element newsElement = (Element) DOMUtil.getFirstDescendant(rootElement, "news");
            NodeList nodeList = newsElement.getElementsByTagName("item");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node instanceof Element) {
                    Element element = (Element) node;
                    NewsItem newsItem = parseNewsItem(element);
                    list.add(newsItem);
                }
            }
        }

        newsList.setList(list);

        // list is never null at this point, so only emptiness decides; setList has already run,
        // but that NewsList is discarded when there are no items.
        if ((list != null) && (!list.isEmpty())) {
            return newsList;
        }

        // no news
        return null;
    }

    private NewsItem parseNewsItem(Element element) {
        NewsItem newsItem = new NewsItem();

        DOMAutoFill.fill(newsItem, element);

        return newsItem;
    }
}
