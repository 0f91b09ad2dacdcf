/*
 * Holds one news article's fields and serves its HTML body after two clean-ups. getContent cuts
 * out each <object>…</object> block, and getContent(server) also turns root-relative HREF
 * attributes into absolute ones on a given host. The other fields are plain serializable values
 * returned as set.
 */
package com.garlavo.android.collegesports.bean;

import java.io.Serializable;

public class NewsDetails implements Serializable {

    private static final long serialVersionUID = -1428985583197164278L;
    private String id;
    private String title;
    private String teaser;
    private String imageUrl;
    private String content;
    private String pubDate;
    private String imageType;

    private String articleCredit;
    private String photoCredit;
    private String photoCaption;

    public String getId() {
        return id;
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

    public String getTeaser() {
        return teaser;
    }

    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {

        // The stripped text is written back to the content field, so later calls see the cleaned
        // body.
        if (content != null) {
            while (true) {
                int start = content.indexOf("<object");
                // Searching for the close tag from start + 1 pairs the first opening tag with the
                // first close after it, so "a<object>x</object>b" becomes "ab". An opening tag
                // with no close after it ends the loop and is left in place.
                int end = content.indexOf("</object>", start + 1);
                if (start >= 0 && end >= 0) {
                    content = content.substring(0, start) + content.substring(end + "</object>".length());

                } else {
                    break;
                }
            }
        } else {
            // Null content gives an empty string, so the overload below never calls replace on
            // null.
            return "";
        }
        return content;
    }

    public String getContent(String server) {
        String host = "http://www.host.example";
        // A null server falls back to the built-in default host.
        if (server != null) {
            host = server;
        }
        String content = getContent();
        String absoluteHref = "HREF=\"" + host + "/";
        // Only the exact uppercase form HREF="/ is rewritten: with server s, HREF="/a" becomes
        // HREF="s/a", while lowercase href attributes are left as they are.
        return content.replace("HREF=\"/", absoluteHref);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getArticleCredit() {
        return articleCredit;
    }

    public void setArticleCredit(String articleCredit) {
        this.articleCredit = articleCredit;
    }

    public String getPhotoCredit() {
        return photoCredit;
    }

    public void setPhotoCredit(String photoCredit) {
        this.photoCredit = photoCredit;
    }

    public String getPhotoCaption() {
        return photoCaption;
    }

    public void setPhotoCaption(String photoCaption) {
        this.photoCaption = photoCaption;
    }
}
