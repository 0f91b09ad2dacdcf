/*
 * Binds the generic IParser contract to a result of an ArrayList of Player beans.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.Player;
import com.garlavo.android.framework.parser.IParser;

import java.util.ArrayList;

public interface IPlayerParser extends IParser<ArrayList<Player>> {

}
