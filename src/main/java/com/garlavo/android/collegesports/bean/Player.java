package com.garlavo.android.collegesports.bean;

import java.io.Serializable;

/**
 * One roster entry, from a player element. Filled by DOMAutoFill, which matches attribute and child
 * element names to these field names exactly. Serializable because it is passed to the detail page
 * as an extra.
 */
public class Player implements Serializable {

    private static final long serialVersionUID = -3127450985527861604L;

    /**
     * Name and number parts. They have no getters; the roster screens show them through
     * generateFullName and generateShirtNumber.
     */
    private String firstName;
    private String lastName;
    private String shirtNumber;

    private String image;
    private String positionName;
    private String height;
    private String weight;
    private String eligibilityYear;
    private String hometown;
    private String experience;
    /**
     * Profile as HTML.
     */
    private String fullDescription;

    /**
     * The shirt number with a leading "#", for example "#12". Null when the player has no number.
     */
    public static String generateShirtNumber(Player player) {
        if (player.shirtNumber == null || player.shirtNumber.equals("")) {
            return null;
        }
        return "#" + player.shirtNumber;
    }

    /**
     * First and last name joined by a space, or whichever of the two is present. Null when the
     * player has neither.
     */
    public static String generateFullName(Player player) {
        boolean hasFirst = player.firstName != null && !player.firstName.equals("");
        boolean hasLast = player.lastName != null && !player.lastName.equals("");
        if (hasFirst && hasLast) {
            return player.firstName + " " + player.lastName;
        } else if (hasFirst) {
            return player.firstName;
        } else if (hasLast) {
            return player.lastName;
        }
        return null;
    }

    public String getImage() {
        return image;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getEligibilityYear() {
        return eligibilityYear;
    }

    public String getHometown() {
        return hometown;
    }

    public String getExperience() {
        return experience;
    }

    public String getFullDescription() {
        return fullDescription;
    }
}
