/*
 * Reads a game statistics JSON feed through JSONParser and copies its fields into a GameStats
 * bean. The top-level source, generated and version strings, the period and index from the status
 * object, and a summary array of away, home and property entries each become bean values. Every
 * key is tested with has first, so absent keys leave bean fields unset. A key holding the wrong
 * JSON type throws and is wrapped in ParserException, while fetch and not-found failures from
 * JSONParser.parse reach the caller unchanged.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.GameStats;
import com.garlavo.android.collegesports.bean.GameSummary;
import com.garlavo.android.common.connection.JSONParser;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameStatsParser {

    public static GameStats parse(String feedUrl) throws NotFoundException, ConnectionException, ParserException {
        JSONObject gameStatsJSON = JSONParser.parse(feedUrl);
        GameStats gameStats = new GameStats();

        try {
            if (gameStatsJSON.has("source")) {
                gameStats.setSource(gameStatsJSON.getString("source"));
            }
            if (gameStatsJSON.has("generated")) {
                gameStats.setGenerated(gameStatsJSON.getString("generated"));
            }
            if (gameStatsJSON.has("version")) {
                gameStats.setVersion(gameStatsJSON.getString("version"));
            }
            if (gameStatsJSON.has("status")) {
                JSONObject statusJSON = gameStatsJSON.getJSONObject("status");
                if (statusJSON.has("period")) {
                    gameStats.setPeriod(statusJSON.getString("period"));
                }
                if (statusJSON.has("index")) {
                    gameStats.setIndex(statusJSON.getString("index"));
                }
            }
            if (gameStatsJSON.has("summary")) {
                JSONArray summaryJSON = gameStatsJSON.getJSONArray("summary");
                // The array holds exactly one GameSummary per JSON entry, each created before its
                // keys are read. An entry with none of the three keys still gives an empty bean
                // rather than a null slot, and a non-object entry makes getJSONObject throw.
                GameSummary[] gameSummary = new GameSummary[summaryJSON.length()];
                for (int i = 0, c = gameSummary.length; i < c; i++) {
                    gameSummary[i] = new GameSummary();
                    JSONObject summaryJSONObj = summaryJSON.getJSONObject(i);
                    if (summaryJSONObj.has("away")) {
                        gameSummary[i].setAway(summaryJSONObj.getString("away"));
                    }
                    if (summaryJSONObj.has("home")) {
                        gameSummary[i].setHome(summaryJSONObj.getString("home"));
                    }
                    if (summaryJSONObj.has("property")) {
                        gameSummary[i].setProperty(summaryJSONObj.getString("property"));

                    }
                }
                gameStats.setSummary(gameSummary);
            }

        } catch (Exception e) {
            throw new ParserException(e);
        }

        return gameStats;
    }
}
