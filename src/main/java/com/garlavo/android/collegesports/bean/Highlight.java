package com.garlavo.android.collegesports.bean;

/**
 * One video highlight, from an item element. Filled by DOMAutoFill, which matches attribute and
 * child element names to these field names, a hyphenated name in camel case. videoClip is set
 * again by HighlightsParser from the video-clip child.
 */
public class Highlight {

    private String thumbnail;
    private String title;
    private String sportAbbr;
    private String videoClip;

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getSportAbbr() {
        return sportAbbr;
    }

    public String getVideoClip() {
        return videoClip;
    }

    public void setVideoClip(String videoClip) {
        this.videoClip = videoClip;
    }
}
