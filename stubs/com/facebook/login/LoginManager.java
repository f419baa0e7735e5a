// Stand-in for Facebook's LoginManager (not served); test hook: setAccessTokenForTest(token) makes the login succeed, else it ends in onCancel.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private static volatile AccessToken testToken;
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public static void setAccessTokenForTest(AccessToken token) {
		testToken = token;
	}

	public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logOut() {
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> cb = callback;
		final AccessToken token = testToken;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (token != null) cb.onSuccess(new LoginResult(token));
			else cb.onCancel();
		});
	}
}
