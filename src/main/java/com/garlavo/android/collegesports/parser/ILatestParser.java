/*
 * Binds the generic IParser contract to a result of an ArrayList of Latest beans.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.Latest;
import com.garlavo.android.framework.parser.IParser;

import java.util.ArrayList;

public interface ILatestParser extends IParser<ArrayList<Latest>> {

}
