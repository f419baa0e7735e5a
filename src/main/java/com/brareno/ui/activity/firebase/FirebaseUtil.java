/*
 * Static helpers around the Firebase Auth singleton, used by the social login code.
 * sendElkFirebaseError turns a failure into a JSON record with app, time, device and OS details
 * and hands it to the core sender under "firebaseerror"; the other methods call it on their
 * failure paths. FirebaseSignOut signs out locally, clears cached login and push state, and asks
 * the server to log out. unLinkWithFirebaseAuth removes one provider from the current user and, on
 * success, refreshes the ID token and notifies the server. Results reach callers as JSON strings
 * through PPCallback.
 */
package com.brareno.ui.activity.firebase;

import android.app.Activity;
import android.os.Build;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.JsonObject;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.push.PPPushRemote;
import com.brareno.ui.internal.JSONManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseUtil {

	public static final String KEY_FIREBASE = "FIREBASE";
	public static final String KEY_GUEST = "GUEST";

	/**
	 * Best effort: any exception while building or sending is only printed, so callers can use
	 * this inside failure paths without extra handling. error_time is in epoch milliseconds and
	 * os_ver is the API level, e.g. 33.
	 */
	public static void sendElkFirebaseError(String error_code, String error_message, String call_method) {
		try {

			JSONObject json = new JSONObject();
			json.put("app_id", PPCore.getInstance().getConfig().appId);
			json.put("error_time", System.currentTimeMillis());
			json.put("call_method", call_method);
			json.put("error_message", error_message);
			json.put("error_code", error_code);
			json.put("os_ver", Build.VERSION.SDK_INT);
			json.put("os_type", "ANDROID");
			json.put("device_model", Build.MODEL);
			PPCore.getInstance().executeElk_CustomSend("firebaseerror", String.valueOf(json));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void FirebaseSignOut(PPCallback callback) {
		FirebaseAuth mAuth = FirebaseAuth.getInstance();
		PPLog.e("Firebase facebook sign out call");
		// With no signed-in user this reports code 300 with USER_NOT_FOUND, and nothing is
		// cleared.
		if(mAuth.getCurrentUser() == null) {
			PPLog.e("UnAvailable SignOut!!");
			FirebaseUtil.sendElkFirebaseError("", "mAuth.currentuser() is null", "FirebaseUtil_FirebaseSignOut");
			callback.onError(JSONManager.makeErrorMessage(300, FirebaseErrorCode.getErrorCode("ERROR_USER_NOT_FOUND"), FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString()));
			return;
		}
		mAuth.signOut();
		// Success is judged by reading the current user again after signOut. Cache entries, topic
		// subscriptions and the FCM token are cleared only when that user is gone.
		if(mAuth.getCurrentUser() == null) {
			// The login info is overwritten with null and then removed, and the Firebase JWT entry
			// is removed, before the whole cache is cleared below.
			PPDataCacheManager.putString("KEY_SHARED_LOGIN_INFO", null);
			PPDataCacheManager.remove("KEY_SHARED_LOGIN_INFO");
			PPDataCacheManager.remove("pp_firebase_jwt");
			// pp_sub_topic holds a JSON array of topic names, e.g. ["a","b"]. It is parsed into a
			// set and each topic is unsubscribed; the empty-string default skips this step.
			String subtopics = PPDataCacheManager.getString("pp_sub_topic", "");
			if(!subtopics.isEmpty()) {
				String[] topics = PPGsonManager.getInstance().fromJson(subtopics, String[].class);
				HashSet<String> subList = new HashSet<>(Arrays.asList(topics));
				PPPushRemote.Factory.getInstance().unsubscribeFromTopicWithHashSet(subList);
			}
			PPPushRemote.Factory.getInstance().deleteFcmToken();
			// clear() runs only after the topic list has been read, since that list is stored in
			// this same cache.
			PPDataCacheManager.clear();
			// The caller gets the result before the server logout starts. That call runs even when
			// the local sign-out failed, and its outcome does not change what the callback
			// received.
			callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
		} else {
			callback.onError(JSONManager.makeErrorMessage(300, FirebaseErrorCode.getErrorCode("ERROR_INTERNAL_ERROR"), FirebaseErrorCode.ERROR_INTERNAL_ERROR.toString()));
		}
		// 서버 로그아웃 결과는 로그로만 남긴다
		PPCore.getInstance().logoutWithFirebaseAuth(new ApiCallbackAdapter<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				PPLog.e("LogoutByFirebaseAuth is success");
			}

			@Override
			public void onError(Throwable t) {
				PPLog.e("LogoutByFirebaseAuth is fail : " + t.getMessage());

			}

		});
	}

	/**
	 * Returns an empty string, not null, when nobody is signed in.
	 */
	public static String getCurrenUserId() {
		String uid = "";
		FirebaseAuth mAuth = FirebaseAuth.getInstance();
		if(mAuth.getCurrentUser() == null) {
			uid = "";
		} else {
			uid = mAuth.getCurrentUser().getUid();
		}
		return uid;
	}

	public static void unLinkWithFirebaseAuth(Activity activity, final PPCallback callback, String provider) {
		FirebaseAuth mAuth = FirebaseAuth.getInstance();
		if(mAuth == null) {
			PPLog.e("Can not Unlink single link user");
			FirebaseUtil.sendElkFirebaseError("", "mAuth is null", "FirebaseUtil_unLinkWithFirebaseAuth");
			callback.onError(JSONManager.makeErrorMessage(300, FirebaseErrorCode.getErrorCode("ERROR_INTERNAL_ERROR"), FirebaseErrorCode.ERROR_INTERNAL_ERROR.toString()));
			return;
		}
		final FirebaseUser user = mAuth.getCurrentUser();
		String providerForFirebase = "";
		// Maps the caller's provider names to Firebase provider ids. Any other name, e.g.
		// "TWITTER", leaves the empty string and is rejected below, and a null provider makes the
		// switch throw NullPointerException.
		switch(provider) {
			case "FB":
				providerForFirebase = "facebook.com";
				break;
			case "GOOGLE":
				providerForFirebase = "google.com";
				break;
			case "GAMECENTER":
				providerForFirebase = "gc.apple.com";
				break;
			case "PLAYGAME":
				providerForFirebase = "playgames.google.com";
				break;
			case "APPLE":
				providerForFirebase = "apple.com";
				break;
		}
		if("".equals(providerForFirebase)) {
			PPLog.e("Can not Unlink single link user");
			FirebaseUtil.sendElkFirebaseError(String.valueOf(300), "there is no mathced provider : " + provider, "FirebaseUtil_unLinkWithFirebaseAuth");
			callback.onError(JSONManager.makeErrorMessage(300, FirebaseErrorCode.getErrorCode("ERROR_NO_SUCH_PROVIDER"), FirebaseErrorCode.ERROR_NO_SUCH_PROVIDER.toString()));
			return;
		}
		if(user == null) {
			PPLog.e("current_user is null");
			FirebaseUtil.sendElkFirebaseError(String.valueOf(300), "mAuth.getCurrentUser() is null", "FirebaseUtil_unLinkWithFirebaseAuth");
			callback.onError(JSONManager.makeErrorMessage(300, FirebaseErrorCode.getErrorCode("ERROR_USER_NOT_FOUND"), FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString()));
			return;
		} else {
			PPLog.e("Provider count : " + user.getProviderData().size());
			// The user needs more than two provider entries, e.g. three, or the unlink is refused
			// as a single-link user. This check happens before any Firebase call.
			if(user.getProviderData().size() <= 2) {
				PPLog.e("Can not Unlink single link user");
				FirebaseUtil.sendElkFirebaseError(String.valueOf(300), "Can not Unlink signle link user", "FirebaseUtil_unLinkWithFirebaseAuth");
				callback.onError(JSONManager.makeErrorMessage(300, FirebaseErrorCode.getErrorCode("ERROR_SINGLE_LINK_USER"), FirebaseErrorCode.ERROR_SINGLE_LINK_USER.toString()));
				return;
			}
		}

		// The unlink listener is tied to the given activity. On success a force-refreshed ID token
		// is fetched for the same user and sent with the uid to the server, whose JSON reply is
		// passed to the caller wrapped as code 0.
		user.unlink(providerForFirebase).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				if(task.isSuccessful()) {
					PPLog.e("unLink task is success");
					// Captured as final so the nested callbacks can hand the server this user's
					// id.
					final String uid = user.getUid();
					user.getIdToken(true)
							.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
								@Override
								public void onComplete(Task<GetTokenResult> task) {
									if(task.isSuccessful()) {
										String jwtToken = task.getResult().getToken();
										PPLog.e("Firebaseauth", "gettoken success");

										PPCore.getInstance().unLinkWithFirebaseAuth(new ApiCallbackAdapter<JsonObject>() {
											@Override
											public void onSuccess(JsonObject result) {
												PPLog.e(result.toString());
												String msg = JSONManager.composeDelegateMsgWithValue(0, result.toString());
												callback.onSuccess(msg);
											}

											@Override
											public void onError(Throwable t) {
												PPLog.e(t.getMessage());
												String msg = JSONManager.composeDelegateMsg(t, null);
												callback.onError(msg);
											}
										}, uid, jwtToken);

									} else {
										PPLog.e("Firebaseauth", "gettoken fail");
										FirebaseUtil.sendElkFirebaseError("", task.getException().getMessage(), "FirebaseUtil_unLinkWithFirebaseAuth_unlink.addOnCompleteListener_getIdToken_task_nosuccess");
										String msg = JSONManager.composeDelegateMsg(task.getException(), null);
										callback.onError(msg);
									}
								}
							});

				} else {
					PPLog.e("unLink task is fail");
					FirebaseUtil.sendElkFirebaseError(String.valueOf(300), task.getException().getMessage(), "FirebaseUtil_unLinkWithFirebaseAuth_unlink.addOnCompleteListener_task_notsuccess");

					// Unlink failures carry the exception message as result_msg, in the same form
					// as the link failures in the login Activity.
					Map<String, Object> addData = Util.newMap();
					addData.put("result_msg", task.getException().getMessage());
					String msg = JSONManager.composeDelegateMsg(task.getException(), addData);
					callback.onError(msg);
				}
			}
		});
	}

}
