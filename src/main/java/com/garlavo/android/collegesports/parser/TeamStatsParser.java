package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.DynamicData;
import com.garlavo.android.collegesports.bean.TeamStats;
import com.garlavo.android.common.connection.JSONParser;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamStatsParser {
	/**
	 * Positions in the roster array. The away team comes first and the home team second.
	 */
	private static final int ROSTER_AWAY_INDEX = 0;
	private static final int ROSTER_HOME_INDEX = 1;

	/**
	 * Fetch errors are thrown unwrapped because JSONParser.parse runs before the try. JSON errors
	 * inside are wrapped in ParserException.
	 */
	public static TeamStats parse(String feedUrl) throws NotFoundException,
			ConnectionException, ParserException {
		JSONObject teamStatsJSON = JSONParser.parse(feedUrl);
		TeamStats teamStats = new TeamStats();

		try {
			// parse source.
			if (teamStatsJSON.has("source")) {
				teamStats.setSource(teamStatsJSON.getString("source"));
			}
			// Parse generated data.
			if (teamStatsJSON.has("generated")) {
				teamStats.setGenerated(teamStatsJSON.getString("generated"));
			}
			// Parse version data.
			if (teamStatsJSON.has("version")) {
				teamStats.setVersion(teamStatsJSON.getString("version"));
			}

			// Parse roster data for both teams
			if (teamStatsJSON.has("roster")) {
				// With fewer than two roster entries, neither team is set, even if one is present.
				// Entries beyond the second are ignored.
				JSONArray rosterJSON = teamStatsJSON.getJSONArray("roster");

				// In roster, first element is for away-team, and the second
				// element is for home-team, make sure at least both two team
				// stats are there.
				if (rosterJSON.length() >= 2) {

					// Parse roster data for away-team
					JSONObject awayRosterJSON = rosterJSON
							.getJSONObject(ROSTER_AWAY_INDEX);
					// Parse roster data for home-team
					JSONObject homeRosterJSON = rosterJSON
							.getJSONObject(ROSTER_HOME_INDEX);

					// Both sides are built with the same "rule" and "data" key names.
					teamStats.setAwayTeamPlayer(DynamicData
							.createDynamicMap(awayRosterJSON, "rule", "data"));

					teamStats.setHomeTeamPlayer(DynamicData
							.createDynamicMap(homeRosterJSON, "rule", "data"));
				}
			}
			return teamStats;
		} catch (Exception e) {
			throw new ParserException(e);
		}
	}
}
