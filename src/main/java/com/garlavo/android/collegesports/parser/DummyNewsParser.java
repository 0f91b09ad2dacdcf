/*
 * Returns the given news item unchanged, as a pass-through parser.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.NewsItem;

public class DummyNewsParser implements INewsParser {

    public NewsItem parse(NewsItem newsItem) {
        return newsItem;
    }

}
