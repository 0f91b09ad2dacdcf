package com.garlavo.android.collegesports.bean;

/**
 * One live event, from an item element. Filled by DOMAutoFill, which matches attribute and child
 * element names to these field names exactly. Every value is raw text, and a field the feed leaves
 * out reads as null.
 */
public class LiveEvent {

    private String image;
    private String name;
    /**
     * Its first 10 characters are shown as the date.
     */
    private String beginDateTime;
    private String gameDateTime;
    private String sportId;
    /**
     * Audio stream URL.
     */
    private String publishPoint;
    private String isLive;

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public String getGameDateTime() {
        return gameDateTime;
    }

    public String getSportId() {
        return sportId;
    }

    public String getPublishPoint() {
        return publishPoint;
    }

    public String getIsLive() {
        return isLive;
    }
}
