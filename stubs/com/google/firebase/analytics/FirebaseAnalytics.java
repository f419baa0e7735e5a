// Stand-in for Firebase Analytics (not served): prints each user id, user property and event as one line.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {
	private static final FirebaseAnalytics instance = new FirebaseAnalytics();

	public static FirebaseAnalytics getInstance(Context context) {
		return instance;
	}

	public void setUserId(String id) {
		System.out.println("FirebaseAnalytics setUserId " + id);
	}

	public void setUserProperty(String name, String value) {
		System.out.println("FirebaseAnalytics setUserProperty " + name + " " + value);
	}

	public void logEvent(String name, Bundle params) {
		StringBuilder sb = new StringBuilder("FirebaseAnalytics logEvent " + name);
		if (params != null) for (String k : params.keySet()) sb.append(' ').append(k).append('=').append(params.get(k));
		System.out.println(sb);
	}
}
