/*
 * Pairs a period label with the array of Play entries in it; both start null and are stored as
 * given.
 */
package com.garlavo.android.collegesports.bean;

public class PeriodPlay {
	private Play[] play;
	private String period;

	public Play[] getPlay() {
		return play;
	}

	public void setPlay(Play[] play) {
		this.play = play;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

}
