/*
 * Fetches the feed at the given URL, parses it as XML and fills a new Config bean from the root
 * element with DOMAutoFill. Nothing is caught here, so fetch, parse and fill failures all reach
 * the caller.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.Config;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;
import com.garlavo.android.common.util.DOMAutoFill;
import com.garlavo.android.common.util.DOMUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConfigParser {

    public static Config parse(String feedUrl) throws NotFoundException, ConnectionException, ParserException {
        Document doc = DOMUtil.parse(feedUrl);
        return parse(doc);
    }

    private static Config parse(Document doc) {
        Config config = new Config();
        Element element = doc.getDocumentElement();

        DOMAutoFill.fill(config, element);
        return config;
    }

}
