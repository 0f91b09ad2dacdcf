/*
 * Describes one item in a mixed latest-content feed: id, title, date, image, type text and link,
 * plus a lookup that maps the type text to an int code. The getters for id, image URL and image
 * type turn null into an empty string, while the other getters return their fields as set.
 */
package com.garlavo.android.collegesports.bean;

public class Latest {

    /**
     * Each text constant pairs with the int code declared after it, and getTypeByText relies on
     * that pairing.
     */
    public static final String TYPE_TEXT_VIDEO = "video";
    public static final int TYPE_VIDEO = 1;
    public static final String TYPE_TEXT_ARTICLE = "article";
    public static final int TYPE_ARTICLE = 2;
    public static final String TYPE_TEXT_PALBUM = "palbum";
    public static final int TYPE_PALBUM = 3;
    public static final String TYPE_TEXT_TWITTER = "twitter";
    public static final int TYPE_TWITTER = 4;

    /**
     * Zero is reserved for any text that getTypeByText does not recognise.
     */
    public static final int TYPE_UNKNOWN = 0;

    /**
     * Matching ignores case, so "VIDEO" gives TYPE_VIDEO (1). Null or any unlisted text gives
     * TYPE_UNKNOWN (0).
     */
    public static int getTypeByText(String type) {
        if (TYPE_TEXT_VIDEO.equalsIgnoreCase(type)) {
            return TYPE_VIDEO;
        } else if (TYPE_TEXT_ARTICLE.equalsIgnoreCase(type)) {
            return TYPE_ARTICLE;
        } else if (TYPE_TEXT_PALBUM.equalsIgnoreCase(type)) {
            return TYPE_PALBUM;
        } else if (TYPE_TEXT_TWITTER.equalsIgnoreCase(type)) {
            return TYPE_TWITTER;
        } else {
            return TYPE_UNKNOWN;
        }
    }

    private String id;
    private String title;
    private String pubDate;
    private String imageUrl;
    private String imageType;
    /**
     * Raw type text; pass it to getTypeByText to get the int code.
     */
    private String type;
    private String link;

    public String getId() {
        return (id == null || id.equals("") ? "" : id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getImageurl() {
        if (imageUrl == null || imageUrl.equals("")) {
            return "";
        }
        // Swaps every "/400/" path segment for "/200/", so ".../img/400/a.jpg" comes back as
        // ".../img/200/a.jpg"; the stored value itself stays unchanged.
        return imageUrl.replace("/400/", "/200/");
    }

    public void setImageurl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageType() {
        return (imageType == null || imageType.equals("") ? "" : imageType);
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

}
