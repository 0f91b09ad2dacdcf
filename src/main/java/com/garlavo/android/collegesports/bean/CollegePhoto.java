package com.garlavo.android.collegesports.bean;

/**
 * One gallery picture, from an albumImage element. Filled by DOMAutoFill, which matches attribute
 * and child element names to these field names exactly.
 */
public class CollegePhoto {

    private String imageUrl;
    private String caption;
    private String credit;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCaption() {
        return caption;
    }

    public String getCredit() {
        return credit;
    }
}
