package com.garlavo.android.collegesports.bean;

/**
 * One video clip, read from the root element of the clip details feed. Filled by DOMAutoFill, which
 * matches attribute and child element names to these field names exactly, so the feed uses clipPath
 * and title.
 */
public class ClipDetails {

    private String clipPath;
    private String title;

    public String getClipPath() {
        return clipPath;
    }

    public String getTitle() {
        return title;
    }
}
