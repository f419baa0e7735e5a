package com.brareno.ui.activity.login;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.util.ArrayList;

/**
 * A static holder shared across login screens. Its values live until overwritten; clearData resets
 * only the merged apps.
 */
public class LoginControllerDataStore {
	private static ArrayList<App> apps;
	private static Activity loginCallerActivity;
	private static long memberSettingBeforeMemberId;

	private LoginControllerDataStore() {

	}

	public static void clearData() {
		apps = null;
	}

	/**
	 * Save apps merged information of per pub app and per sdk app.
	 */
	public static void saveMergedApps(ArrayList<App> mergedApps) {
		apps = mergedApps;
	}

	/**
	 * Parse json string of apps merged information
	 */
	public static void saveMergedApps(String strApps) {
		// Null input is ignored. A parse failure is logged and leaves the previously saved apps in
		// place.
		if (strApps != null) {
			try {
				ArrayList<App> parsedApps = Util.getGson().fromJson(strApps,
						new TypeToken<ArrayList<App>>() {
						}.getType());
				saveMergedApps(parsedApps);
			} catch (Throwable t) {
				PPLog.w("pplus", "parse json string of player's app failed", t);
			}
		}
	}

	public static ArrayList<App> getMergedApps() {
		return apps;
	}

	public static void saveLoginCallerActivity(Activity activity) {
		loginCallerActivity = activity;
	}

	/**
	 * 로그인 진행 액티비티 얻기.
	 */
	public static Activity getLoginCallerActivity() {
		return loginCallerActivity;
	}

	/*
	 * 멤버설정 전 memberId를 저장한다.
	 */
	public static void setMemberSettingBeforeMemberId(long memberId) {
		memberSettingBeforeMemberId = memberId;
	}

	/**
	 * 멤버 설정 전 memberId를 얻는다.
	 */
	public static long getMemberSettingBeforeMemberId() {
		// Returns 0 until setMemberSettingBeforeMemberId has been called.
		return memberSettingBeforeMemberId;
	}
}
