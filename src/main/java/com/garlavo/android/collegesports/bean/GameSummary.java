package com.garlavo.android.collegesports.bean;

/**
 * One summary row: a property with its away and home values, as text.
 */
public class GameSummary {

    private String away;
    private String home;
    private String property;

    public String getAway() {
        return away;
    }

    public void setAway(String away) {
        this.away = away;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }
}
