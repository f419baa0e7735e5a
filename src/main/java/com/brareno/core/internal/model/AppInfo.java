/*
 * Immutable record of an app's id, key, secret and title, all fixed by the constructor. toString
 * shows only the title and id, for example "Title ( 42 ) ".
 */
package com.brareno.core.internal.model;

public class AppInfo {
	private long appId;

	private String appKey;

	private String appSecret;

	private String appTitle;

	public AppInfo(long appId, String appKey, String appSecret, String appTitle) {
		this.appId = appId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.appTitle = appTitle;
	}

	public long getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public String toString() {
		return appTitle + " ( " + appId + " ) ";
	}
}
