/*
 * Binds the generic IParser contract to a result of an ArrayList of TeamStandings beans.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.TeamStandings;
import com.garlavo.android.framework.parser.IParser;

import java.util.ArrayList;

public interface ITeamStandingsParser extends IParser<ArrayList<TeamStandings>> {

}
