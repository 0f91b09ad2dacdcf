package com.garlavo.android.collegesports.bean;

import java.io.Serializable;

/**
 * One news story, from an item element. Filled by DOMAutoFill, which matches attribute and child
 * element names to these field names exactly. Serializable because it is passed to the detail page
 * as an extra.
 */
public class NewsItem implements Serializable {

    private static final long serialVersionUID = 4285731699210456317L;

    private String image;
    private String title;
    private String sportName;
    /**
     * Teaser text.
     */
    private String description;
    /**
     * Story body as HTML.
     */
    private String fullDescription;
    private String pubDate;
    private String articleCredit;
    private String photoCredit;
    private String photoCaption;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getSportName() {
        return sportName;
    }

    public String getDescription() {
        return description;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getArticleCredit() {
        return articleCredit;
    }

    public String getPhotoCredit() {
        return photoCredit;
    }

    public String getPhotoCaption() {
        return photoCaption;
    }
}
