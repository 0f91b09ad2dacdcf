/*
 * Binds the generic IParser contract to a result of an ArrayList of Highlight beans.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.Highlight;
import com.garlavo.android.framework.parser.IParser;

import java.util.ArrayList;

public interface IHighlightsParser extends IParser<ArrayList<Highlight>> {

}
