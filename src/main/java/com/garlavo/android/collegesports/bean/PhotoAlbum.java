/*
 * Plain holder for one photo album's listing data: ids, name, season, the sport it belongs to in
 * three name forms plus a key, a publish date and a preview image. Each field is a string that
 * stays null until it is set, and each getter returns its field unchanged.
 */
package com.garlavo.android.collegesports.bean;

public class PhotoAlbum {

    private String albumId;
    /**
     * Kept alongside albumId as a second identifier; nothing here links the two.
     */
    private String spid;
    private String albumName;
    private String albumSeason;
    private String sportName;
    private String sportAbbr;
    /**
     * Named after the feed's sportTinyAbbry element, which fills it.
     */
    private String sportTinyAbbry;
    private String sportKey;
    private String pubDate;
    /**
     * Returned exactly as stored; no URL rewriting happens here, unlike Latest.getImageurl.
     */
    private String previewImage;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getSpid() {
        return spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumSeason() {
        return albumSeason;
    }

    public void setAlbumSeason(String albumSeason) {
        this.albumSeason = albumSeason;
    }

    public String getSportName() {
        return sportName;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public String getSportAbbr() {
        return sportAbbr;
    }

    public void setSportAbbr(String sportAbbr) {
        this.sportAbbr = sportAbbr;
    }

    public String getSportTinyAbbry() {
        return sportTinyAbbry;
    }

    public void setSportTinyAbbry(String sportTinyAbbry) {
        this.sportTinyAbbry = sportTinyAbbry;
    }

    public String getSportKey() {
        return sportKey;
    }

    public void setSportKey(String sportKey) {
        this.sportKey = sportKey;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

}
