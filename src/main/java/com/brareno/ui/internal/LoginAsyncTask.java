package com.brareno.ui.internal;

import android.app.Activity;
import android.os.AsyncTask;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.PPCallback;
import com.brareno.ui.PPImpl;

import java.util.Map;

/**
 * Refreshes the cached simple-login answer (KEY_SHARED_LOGIN_INFO) that loginByGamePlayIdGuestCache returns:
 * logs in again by game play id or guest and keeps the answer, then hands it to the game.
 */
public class LoginAsyncTask extends AsyncTask<Map<String, Object>, Void, Map<String, Object>> {

	@Override
	protected Map<String, Object> doInBackground(Map<String, Object>... params) {
		return params[0];
	}

	@Override
	protected void onPostExecute(Map<String, Object> param) {
		final PPCallback callback = (PPCallback) param.get("callback");
		PPImpl.getInstanceIfValid().loginByGamePlayIdGuest((Activity) param.get("activity"), new PPCallback() {
			@Override
			public void onSuccess(String result) {
				PPDataCacheManager.putString("KEY_SHARED_LOGIN_INFO", result);
				callback.onSuccess(result);
			}

			@Override
			public void onError(String result) {
				callback.onError(result);
			}
		});
	}
}
