package com.brareno.ui.internal;

import com.brareno.core.PPCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's callbacks that wait for a screen to finish, one per kind; a kind in use refuses a second call.
 */
public final class CallbackManager {
	public static final String LOGIN = "login";
	public static final String LOGOUT = "logout";
	public static final String CHECK_TERM_AND_POLICY = "check_term_and_policy";
	public static final String SEND_INVITATION = "send_invitation";
	public static final String SHARE_INVITATION = "share_invitation";

	private static final Map<String, PPCallback> callbacks = new HashMap<String, PPCallback>();

	private CallbackManager() {
	}

	public static synchronized void put(String key, PPCallback callback) {
		callbacks.put(key, callback);
	}

	public static synchronized boolean inUse(String key) {
		return callbacks.containsKey(key);
	}

	public static synchronized PPCallback getAndRemove(String key) {
		return callbacks.remove(key);
	}
}
