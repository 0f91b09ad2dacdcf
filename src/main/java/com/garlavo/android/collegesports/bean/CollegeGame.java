package com.garlavo.android.collegesports.bean;

/**
 * One schedule or score entry, from an event element. Filled by DOMAutoFill, which matches
 * attribute and child element names to these field names exactly. Every value is raw text, flags
 * and times included, and a field the feed leaves out reads as null.
 */
public class CollegeGame {

    private String sportId;
    private String sportName;
    private String opponent;
    /**
     * Exactly "true" marks a home game.
     */
    private String isHome;
    private String homeSchool;
    private String awaySchool;
    private String homeScore;
    private String opponentScore;
    /**
     * Date and time such as "2011-10-15 19:00:00"; separators are stripped before parsing.
     */
    private String gameStartTime;
    /**
     * Compact date and time such as "20111015220000".
     */
    private String gameEndTime;
    private String isAllDayEvent;
    private String isTBA;
    private String isLive;
    /**
     * "W" or "L", in either case.
     */
    private String result;
    private String hasStats;
    private String statsId;
    /**
     * Audio stream URL.
     */
    private String publishPoint;
    /**
     * Article id of the game story.
     */
    private String contentId;

    public String getSportId() {
        return sportId;
    }

    public String getSportName() {
        return sportName;
    }

    public String getOpponent() {
        return opponent;
    }

    public String getIsHome() {
        return isHome;
    }

    public String getHomeSchool() {
        return homeSchool;
    }

    public String getAwaySchool() {
        return awaySchool;
    }

    public String getHomeScore() {
        return homeScore;
    }

    public String getOpponentScore() {
        return opponentScore;
    }

    public String getGameStartTime() {
        return gameStartTime;
    }

    public String getGameEndTime() {
        return gameEndTime;
    }

    public String getIsAllDayEvent() {
        return isAllDayEvent;
    }

    public String getIsTBA() {
        return isTBA;
    }

    public String getIsLive() {
        return isLive;
    }

    public String getResult() {
        return result;
    }

    public String getHasStats() {
        return hasStats;
    }

    public String getStatsId() {
        return statsId;
    }

    public String getPublishPoint() {
        return publishPoint;
    }

    public String getContentId() {
        return contentId;
    }
}
