package com.garlavo.android.collegesports.bean;

/**
 * Play-by-play as set by PlayByPlayParser. plays stays null when the feed has no "plays" key.
 */
public class PlayByPlay {

    private String source;
    private String generated;
    private String version;
    private PeriodPlay[] plays;

    public void setSource(String source) {
        this.source = source;
    }

    public void setGenerated(String generated) {
        this.generated = generated;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public PeriodPlay[] getPlays() {
        return plays;
    }

    public void setPlays(PeriodPlay[] plays) {
        this.plays = plays;
    }
}
