/*
 * Serializable holder for two URL strings, a stream description, a boolean flag and a period time.
 * It has no logic: a no-argument constructor, one that sets all five fields, and a get/set pair
 * for each.
 */
package garlavo.playcontrol;

import java.io.Serializable;

public class Params implements Serializable {

	/**
	 * Pinned so changes to the class keep the serialized form's version check; changing it makes
	 * previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 2335026626249515258L;

	private String url;
	private String serverUrl;
	private String streamDescription;
	private boolean status;

	private long periodTime;

	public Params() {
	}

	public Params(String url, String serverUrl, String streamDescription,
			boolean status, long periodTime) {
		this.url = url;
		this.serverUrl = serverUrl;
		this.streamDescription = streamDescription;
		this.status = status;
		this.periodTime = periodTime;
	}

	public long getPeriodTime(){
		return periodTime;
	}
	
	public void setPeriodTime(long periodTime){
		this.periodTime = periodTime;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getStreamDescription() {
		return streamDescription;
	}

	public void setStreamDescription(String streamDescription) {
		this.streamDescription = streamDescription;
	}

	/**
	 * The status field is read and written through this PostStatus pair, not a getStatus/setStatus
	 * pair.
	 */
	public boolean getPostStatus() {
		return status;
	}

	public void setPostStatus(boolean value) {
		this.status = value;
	}
}
