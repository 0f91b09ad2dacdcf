/*
 * Narrows IParser to a parser whose varargs parse returns a BroatCastList.
 */
package com.garlavo.android.collegesports.parser.floridagators;

import com.garlavo.android.collegesports.bean.floridagators.BroatCastList;
import com.garlavo.android.framework.parser.IParser;

public interface IBroadcastParser extends IParser<BroatCastList> {
    BroatCastList parse(String... urls);
}
