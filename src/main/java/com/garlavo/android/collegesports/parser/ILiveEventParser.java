/*
 * Binds the generic IParser contract to a result of an ArrayList of LiveEvent beans.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.LiveEvent;
import com.garlavo.android.framework.parser.IParser;

import java.util.ArrayList;

public interface ILiveEventParser extends IParser<ArrayList<LiveEvent>> {

}
