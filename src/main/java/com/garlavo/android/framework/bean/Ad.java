package com.garlavo.android.framework.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * An advertisement: where it links to, its image and the tracking pixels to fetch when it is
 * shown.
 */
public class Ad {

    private String clickUrl;

    private String imageUrl;

    /**
     * Null until the first tracking pixel is added.
     */
    private ArrayList<String> trackingPixelUrls;

    private Bitmap image;

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Appends a pixel URL, keeping the order in which they were added.
     */
    public void addTrackingPixelUrl(String trackingPixelUrl) {
        if (trackingPixelUrls == null) {
            trackingPixelUrls = new ArrayList<String>();
        }
        trackingPixelUrls.add(trackingPixelUrl);
    }

    public ArrayList<String> getTrackingPixelUrls() {
        return trackingPixelUrls;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
