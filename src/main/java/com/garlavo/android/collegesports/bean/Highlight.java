package com.garlavo.android.collegesports.bean;

/**
 * One video highlight, from an item element. Filled by DOMAutoFill, which matches attribute and
 * child element names to these field names exactly. videoClip is set by HighlightsParser from the
 * video-clip child, because DOMAutoFill mangles hyphenated names.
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
