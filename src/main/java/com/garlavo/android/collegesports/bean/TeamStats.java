/*
 * Groups box-score data for a game: source, generated and version strings, and per-team maps from
 * a key to a DynamicData table, one for the away side and one for the home side. It can also hold
 * another TeamStats object in its teamStats field.
 */
package com.garlavo.android.collegesports.bean;

import java.util.Map;

public class TeamStats {

    /**
     * Holds another instance of this same class, giving one level of nesting; it is null until
     * set.
     */
    private TeamStats teamStats;
    private String source;
    private String generated;
    private String version;

    /**
     * Both maps start null and stay null unless set; a map from DynamicData.createDynamicMap is
     * itself null when nothing parses, so readers should expect null here.
     */
    private Map<String, DynamicData> awayTeamPlayer;
    private Map<String, DynamicData> homeTeamPlayer;

    public TeamStats getTeamStats() {
        return teamStats;
    }

    public void setTeamStats(TeamStats teamStats) {
        this.teamStats = teamStats;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getGenerated() {
        return generated;
    }

    public void setGenerated(String generated) {
        this.generated = generated;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Map<String, DynamicData> getAwayTeamPlayer() {
        return awayTeamPlayer;
    }

    public void setAwayTeamPlayer(Map<String, DynamicData> awayTeamPlayer) {
        this.awayTeamPlayer = awayTeamPlayer;
    }

    public Map<String, DynamicData> getHomeTeamPlayer() {
        return homeTeamPlayer;
    }

    public void setHomeTeamPlayer(Map<String, DynamicData> homeTeamPlayer) {
        this.homeTeamPlayer = homeTeamPlayer;
    }

}
