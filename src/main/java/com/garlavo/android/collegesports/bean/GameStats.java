package com.garlavo.android.collegesports.bean;

/**
 * Game statistics as set by GameStatsParser. A key the feed leaves out leaves its field null.
 */
public class GameStats {

    private String source;
    private String generated;
    private String version;
    private String period;
    private String index;
    /**
     * Entry 0 is the score; the entries after it are stat rows.
     */
    private GameSummary[] summary;

    public void setSource(String source) {
        this.source = source;
    }

    public void setGenerated(String generated) {
        this.generated = generated;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public GameSummary[] getSummary() {
        return summary;
    }

    public void setSummary(GameSummary[] summary) {
        this.summary = summary;
    }
}
