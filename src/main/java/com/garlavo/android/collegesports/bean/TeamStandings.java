/*
 * Holds one team's row in a standings table: identity fields, then two parallel groups of six
 * values, one for conference games and one for all games. Every value is a string kept exactly as
 * set, so records, percentages and streaks are never computed or checked against each other here,
 * and any field may be null.
 */
package com.garlavo.android.collegesports.bean;

public class TeamStandings {

    /**
     * Name and prefix are separate fields; this class never joins them.
     */
    private String name;
    private String prefix;
    private String conference;
    /**
     * Returned as set, with no URL checks.
     */
    private String athUrl;
    /**
     * Division is stored apart from conference, and neither is derived from the other.
     */
    private String division;

    /**
     * Conference-only figures: record, percentage, home, away, neutral and streak, each held as
     * text from the caller.
     */
    private String conferenceRecord;
    /**
     * A percentage held as text, so sorting or comparing by it needs a numeric parse by the
     * caller.
     */
    private String conferencePct;
    private String conferenceHome;
    private String conferenceAway;
    private String conferenceNeutral;
    private String conferenceStreak;

    /**
     * The overall figures mirror the conference group one for one; keep the two lists in step when
     * adding or removing a field.
     */
    private String overallRecord;
    private String overallPct;
    private String overallHome;
    private String overallAway;
    private String overallNeutral;
    private String overallStreak;

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAthUrl() {
        return athUrl;
    }

    public void setAthUrl(String athUrl) {
        this.athUrl = athUrl;
    }

    public String getConference() {
        return conference;
    }

    public void setConference(String conference) {
        this.conference = conference;
    }

    public String getConferenceRecord() {
        return conferenceRecord;
    }

    public void setConferenceRecord(String conferenceRecord) {
        this.conferenceRecord = conferenceRecord;
    }

    public String getConferencePct() {
        return conferencePct;
    }

    public void setConferencePct(String conferencePct) {
        this.conferencePct = conferencePct;
    }

    public String getConferenceHome() {
        return conferenceHome;
    }

    public void setConferenceHome(String conferenceHome) {
        this.conferenceHome = conferenceHome;
    }

    public String getConferenceAway() {
        return conferenceAway;
    }

    public void setConferenceAway(String conferenceAway) {
        this.conferenceAway = conferenceAway;
    }

    public String getConferenceNeutral() {
        return conferenceNeutral;
    }

    public void setConferenceNeutral(String conferenceNeutral) {
        this.conferenceNeutral = conferenceNeutral;
    }

    public String getConferenceStreak() {
        return conferenceStreak;
    }

    public void setConferenceStreak(String conferenceStreak) {
        this.conferenceStreak = conferenceStreak;
    }

    public String getOverallRecord() {
        return overallRecord;
    }

    public void setOverallRecord(String overallRecord) {
        this.overallRecord = overallRecord;
    }

    public String getOverallPct() {
        return overallPct;
    }

    public void setOverallPct(String overallPct) {
        this.overallPct = overallPct;
    }

    public String getOverallHome() {
        return overallHome;
    }

    public void setOverallHome(String overallHome) {
        this.overallHome = overallHome;
    }

    public String getOverallAway() {
        return overallAway;
    }

    public void setOverallAway(String overallAway) {
        this.overallAway = overallAway;
    }

    public String getOverallNeutral() {
        return overallNeutral;
    }

    public void setOverallNeutral(String overallNeutral) {
        this.overallNeutral = overallNeutral;
    }

    public String getOverallStreak() {
        return overallStreak;
    }

    public void setOverallStreak(String overallStreak) {
        this.overallStreak = overallStreak;
    }

}
