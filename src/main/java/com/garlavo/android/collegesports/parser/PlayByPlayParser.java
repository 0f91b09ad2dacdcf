/*
 * Reads a play-by-play JSON feed into a PlayByPlay bean: top-level metadata strings, then an array
 * of periods, each holding its own array of plays with index, vh and desc strings. Every key is
 * optional, and a missing key leaves the matching field unset rather than failing.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.PeriodPlay;
import com.garlavo.android.collegesports.bean.Play;
import com.garlavo.android.collegesports.bean.PlayByPlay;
import com.garlavo.android.common.connection.JSONParser;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayByPlayParser {

	public static PlayByPlay parse(String feedUrl) throws NotFoundException,
			ConnectionException, ParserException {
		// Fetched outside the try block, so NotFoundException and ConnectionException from the
		// feed reach the caller unwrapped; only failures after this point become ParserException.
		JSONObject playByPlayJSON = JSONParser.parse(feedUrl);
		PlayByPlay playByPlay = new PlayByPlay();
		try {
			if (playByPlayJSON.has("source")) {
				playByPlay.setSource(playByPlayJSON.getString("source"));
			}
			if (playByPlayJSON.has("generated")) {
				playByPlay.setGenerated(playByPlayJSON.getString("generated"));
			}
			if (playByPlayJSON.has("version")) {
				playByPlay.setVersion(playByPlayJSON.getString("version"));
			}

			if (playByPlayJSON.has("plays")) {
				JSONArray playsJSON = playByPlayJSON.getJSONArray("plays");
				// The array is sized to the feed's period count, and slot i always holds the
				// period from JSON index i, so feed order is kept.
				PeriodPlay[] periodPlays = new PeriodPlay[playsJSON.length()];
				PeriodPlay periodPlay;
				Play play;
				JSONObject playsJSONObj;
				JSONObject playJSONObj;
				int periodCount = periodPlays.length;
				for (int i = 0; i < periodCount; i++) {
					playsJSONObj = playsJSON.getJSONObject(i);
					periodPlay = new PeriodPlay();
					periodPlays[i] = periodPlay;

					if (playsJSONObj.has("period")) {
						periodPlay.setPeriod(playsJSONObj.getString("period"));
					}

					// For a period without a "play" array, setPlay is never called.
					if (playsJSONObj.has("play")) {
						JSONArray playJSON = playsJSONObj.getJSONArray("play");
						Play[] plays = new Play[playJSON.length()];
						int playCount = plays.length;
						for (int j = 0; j < playCount; j++) {
							play = new Play();
							plays[j] = play;

							// getJSONObject throws if the entry is not an object, which aborts the
							// whole feed as a ParserException rather than skipping the entry.
							playJSONObj = playJSON.getJSONObject(j);
							if (playJSONObj.has("index")) {
								play.setIndex(playJSONObj.getString("index"));
							}
							if (playJSONObj.has("vh")) {
								play.setVh(playJSONObj.getString("vh"));
							}
							if (playJSONObj.has("desc")) {
								play.setDesc(playJSONObj.getString("desc"));
							}

						}
						periodPlay.setPlay(plays);
					} // end if play exist
				} // end for loop

				playByPlay.setPlays(periodPlays);
			}

			return playByPlay;
		} catch (Exception e) {
			throw new ParserException(e);
		}
	}
}
