/*
 * Describes one sport and, through initialize, picks its three drawable resource ids from its
 * name. The ids start as the "none" drawables and change only when initialize finds a listed sport
 * inside the name. The match strips spaces and lowercases the name, and the resource names are
 * built from three fixed prefixes plus the matched entry.
 */
package com.garlavo.android.collegesports.bean;

import com.garlavo.android.R;
import com.garlavo.android.common.util.ResourceUtil;

import java.io.Serializable;

public class Sport implements Serializable {

    private static final long serialVersionUID = 9091500015270893865L;

    /**
     * Order matters: the first entry found inside the name wins, so "track&field" must stay before
     * "track", or names that contain it would map to the plain track images.
     */
    private static final String[] SUPPORT_SPORTS = {"allsports", "baseball", "basketball", "bowling", "crosscountry",
            "fencing", "football", "golf", "gymnastics", "hockey", "lacrosse", "rifle", "soccer", "softball", "swim",
            "tennis", "track&field", "track", "volleyball", "wrestling"};
    private static final String PREFIX_LARGE_SEL = "sport_large_sel_";
    private static final String PREFIX_NORMAL_BW = "sport_normal_bw_";
    private static final String PREFIX_NORMAL_SEL = "sport_normal_sel_";

    /**
     * Characters removed from a matched entry before it becomes part of a resource name.
     */
    private static final String[] SPORTS_SPECIAL_CHARS = {"&"};

    public static final int UN_SUPPORT_SPORTS_LARGE_SEL = R.drawable.sport_large_sel_none;
    public static final int UN_SUPPORT_SPORTS_NORMAL_BW = R.drawable.sport_normal_bw_none;
    public static final int UN_SUPPORT_SPORTS_NORMAL_SEL = R.drawable.sport_normal_sel_none;

    private String sportId;
    private String oemId;
    private String name;
    private String abbr;
    private String tinyAbbr;
    private String maleFemale;

    private int imgBWNormal = UN_SUPPORT_SPORTS_NORMAL_BW;
    private int imgSELNormal = UN_SUPPORT_SPORTS_NORMAL_SEL;
    private int imgSELLarge = UN_SUPPORT_SPORTS_LARGE_SEL;

    public String getSportId() {
        return sportId;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public String getOemId() {
        return oemId;
    }

    public void setOemId(String oemId) {
        this.oemId = oemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbr() {
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public String getTinyAbbr() {
        return tinyAbbr;
    }

    public void setTinyAbbr(String tinyAbbr) {
        this.tinyAbbr = tinyAbbr;
    }

    public String getMaleFemale() {
        return maleFemale;
    }

    public void setMaleFemale(String maleFemale) {
        this.maleFemale = maleFemale;
    }

    public int getImgBWNormal() {
        return imgBWNormal;
    }

    public int getImgSELNormal() {
        return imgSELNormal;
    }

    public int getImgSELLarge() {
        return imgSELLarge;
    }

    /**
     * Call after setName. With a null name or no match the current ids are kept, so a second call
     * with an unknown name leaves the earlier result in place.
     */
    public void initialize(String packageName) {
        if (name != null) {
            // "Track & Field" becomes "track&field", matches that entry, loses its "&", and looks
            // up sport_normal_bw_trackfield, sport_normal_sel_trackfield and
            // sport_large_sel_trackfield.
            String trimName = name.replace(" ", "").toLowerCase();
            for (int i = 0, count = SUPPORT_SPORTS.length; i < count; ++i) {
                String subName = SUPPORT_SPORTS[i];
                if (trimName.indexOf(subName) != -1) {
                    for (String chars : SPORTS_SPECIAL_CHARS) {
                        subName = subName.replace(chars, "");
                    }
                    imgBWNormal = ResourceUtil.getResourceIdByName(packageName, "drawable", PREFIX_NORMAL_BW + subName);
                    imgSELNormal = ResourceUtil
                            .getResourceIdByName(packageName, "drawable", PREFIX_NORMAL_SEL + subName);
                    imgSELLarge = ResourceUtil.getResourceIdByName(packageName, "drawable", PREFIX_LARGE_SEL + subName);
                    // Stops at the first match, so a later, shorter entry cannot override it.
                    break;
                }
            }
        }
    }
}
