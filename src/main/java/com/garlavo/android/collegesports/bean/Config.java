/*
 * Carries configuration values as plain strings through matching getter and setter pairs, with no
 * parsing, defaults or checks. Every field starts null until its setter runs. Flag-like values
 * such as validity, upgrade, QoS and the last field are kept as text, so whoever reads this object
 * must do any comparison or conversion. Nothing here ties one field to another.
 */
package com.garlavo.android.collegesports.bean;

public class Config {

    /**
     * Alert text held as given; null until set.
     */
    private String sysAlertMsg;
    /**
     * Kept apart from locServer and locServerPremium; the three server values are set and read
     * independently.
     */
    private String locServerXX;
    private String locServer;
    private String locServerPremium;
    private String oemId;
    private String apnServer;
    private String statsServer;
    /**
     * Flag kept as a string; the invalid title and message below sit beside it, but this class
     * does not tie them to it.
     */
    private String isValid;
    private String invalidTitle;
    private String invalidMessage;
    /**
     * Upgrade flag stored as text and grouped with the link, title and message fields; this class
     * never checks that they agree.
     */
    private String upgradeAvailable;
    private String upgradeLink;
    private String upgradeTitle;
    private String upgradeMessage;
    private String gaa;
    private String quattrowirelessID;
    private String quattrowirelessSiteID;
    /**
     * Both URL fields are returned exactly as set; nothing here checks their form.
     */
    private String tosURL;
    private String faqURL;
    /**
     * Stored as a string, so any on or off meaning is for the caller to decode.
     */
    private String logging;
    private String twitterName;
    /**
     * QoS group: flag, server and interval are all strings, so whoever uses the interval must
     * parse it to a number.
     */
    private String isQos;
    private String qosServer;
    private String qosInterval;

    /**
     * Set apart from the other fields but handled the same way: a string with a plain getter and
     * setter.
     */
    private String isConf;

    public String getSysAlertMsg() {
        return sysAlertMsg;
    }

    public void setSysAlertMsg(String sysAlertMsg) {
        this.sysAlertMsg = sysAlertMsg;
    }

    public String getLocServerXX() {
        return this.locServerXX;
    }

    public void setLocServerXX(String locServerXX) {
        this.locServerXX = locServerXX;
    }

    public String getLocServer() {
        return locServer;
    }

    public void setLocServer(String locServer) {
        this.locServer = locServer;
    }

    public String getLocServerPremium() {
        return this.locServerPremium;
    }

    public void setLocServerPremium(String locServerPremium) {
        this.locServerPremium = locServerPremium;
    }

    public String getOemId() {
        return oemId;
    }

    public void setOemId(String oemId) {
        this.oemId = oemId;
    }

    public String getApnServer() {
        return apnServer;
    }

    public void setApnServer(String apnServer) {
        this.apnServer = apnServer;
    }

    public String getStatsServer() {
        return statsServer;
    }

    public void setStatsServer(String statsServer) {
        this.statsServer = statsServer;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getInvalidTitle() {
        return invalidTitle;
    }

    public void setInvalidTitle(String invalidTitle) {
        this.invalidTitle = invalidTitle;
    }

    public String getInvalidMessage() {
        return invalidMessage;
    }

    public void setInvalidMessage(String invalidMessage) {
        this.invalidMessage = invalidMessage;
    }

    public String getUpgradeAvailable() {
        return upgradeAvailable;
    }

    public void setUpgradeAvailable(String upgradeAvailable) {
        this.upgradeAvailable = upgradeAvailable;
    }

    public String getUpgradeLink() {
        return upgradeLink;
    }

    public void setUpgradeLink(String upgradeLink) {
        this.upgradeLink = upgradeLink;
    }

    public String getUpgradeTitle() {
        return upgradeTitle;
    }

    public void setUpgradeTitle(String upgradeTitle) {
        this.upgradeTitle = upgradeTitle;
    }

    public String getUpgradeMessage() {
        return upgradeMessage;
    }

    public void setUpgradeMessage(String upgradeMessage) {
        this.upgradeMessage = upgradeMessage;
    }

    public String getGaa() {
        return gaa;
    }

    public void setGaa(String gaa) {
        this.gaa = gaa;
    }

    public String getQuattrowirelessID() {
        return quattrowirelessID;
    }

    public void setQuattrowirelessID(String quattrowirelessID) {
        this.quattrowirelessID = quattrowirelessID;
    }

    public String getQuattrowirelessSiteID() {
        return quattrowirelessSiteID;
    }

    public void setQuattrowirelessSiteID(String quattrowirelessSiteID) {
        this.quattrowirelessSiteID = quattrowirelessSiteID;
    }

    public String getTosURL() {
        return tosURL;
    }

    public void setTosURL(String tosURL) {
        this.tosURL = tosURL;
    }

    public String getFaqURL() {
        return faqURL;
    }

    public void setFaqURL(String faqURL) {
        this.faqURL = faqURL;
    }

    public void setLogging(String logging) {
        this.logging = logging;
    }

    public String getLogging() {
        return this.logging;
    }

    public String getTwitterName() {
        return this.twitterName;
    }

    public void setTwitterName(String twitterName) {
        this.twitterName = twitterName;
    }

    public String getIsQos() {
        return isQos;
    }

    public void setIsQos(String isQos) {
        this.isQos = isQos;
    }

    public String getQosServer() {
        return qosServer;
    }

    public void setQosServer(String qosServer) {
        this.qosServer = qosServer;
    }

    public void setQosInterval(String qosInterval) {
        this.qosInterval = qosInterval;
    }

    public String getQosInterval() {
        return qosInterval;
    }

    public String getIsConf() {
        return isConf;
    }

    public void setIsConf(String isConf) {
        this.isConf = isConf;
    }
}
