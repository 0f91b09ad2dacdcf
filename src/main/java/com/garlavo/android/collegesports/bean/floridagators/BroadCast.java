package com.garlavo.android.collegesports.bean.floridagators;

/**
 * One broadcast listing, from an event element. Filled by DOMAutoFill, which matches attribute and
 * child element names to these field names exactly.
 */
public class BroadCast {

	private String game;
	private String tv;
	/**
	 * "1" when the game is shown online.
	 */
	private String onlineVideo;
	/**
	 * "1" when the game is streamed as audio.
	 */
	private String onlineAudio;
	private String radio;
	/**
	 * Start as "yyyy-MM-dd HH:mm:ss".
	 */
	private String date;

	public String getGame() {
		return game;
	}

	public String getTv() {
		return tv;
	}

	public String getOnlineVideo() {
		return onlineVideo;
	}

	public String getOnlineAudio() {
		return onlineAudio;
	}

	public String getRadio() {
		return radio;
	}

	public String getDate() {
		return date;
	}
}
