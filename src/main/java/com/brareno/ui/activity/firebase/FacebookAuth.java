/*
 * Runs a Facebook login inside a short-lived Activity and turns the result into either a Firebase
 * sign-in or a Firebase account link, followed by a server login. onCreate checks the core
 * instance and the client token, initialises the Facebook SDK and reads the SNS_ACTION extra.
 * facebookSignIn then registers the callbacks and starts the login, whose result comes back
 * through onActivityResult. The access token becomes a Firebase credential, a fresh ID token is
 * fetched, and loginByFirebaseAuthNeon receives it with the action. Once the login has started,
 * each path ends by reporting to the LOGIN callback and finishing the Activity.
 */
package com.brareno.ui.activity.firebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.UserInfo;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PPAppUtil;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookAuth extends Activity {
	private static final String TAG = "FacebookLogin";
	public static final List<String> PERMISSIONS = Arrays.asList("public_profile", "email");
	/**
	 * Value of the SNS_ACTION extra. "signin" signs in with the credential, "link" adds the Apple
	 * check, and any other value, null included, takes the link branch in
	 * handleFacebookAccessToken. It is also forwarded to the server login.
	 */
	private String action;
	private LoginManager loginInstance;
	/**
	 * Created in facebookSignIn and fed by onActivityResult, so the Facebook result reaches the
	 * registered FacebookCallback only after facebookSignIn has run.
	 */
	private CallbackManager mCallbackManager;
	/**
	 * Filled only at the moment of reporting, from the LOGIN slot of the internal CallbackManager.
	 */
	private PPCallback callback;
	private String mClientToken;
	private FirebaseAuth mAuth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAuth = FirebaseAuth.getInstance();
		// 1. 코어 인스턴스가 null 인지 확인한다.
		if(!Utility.checkValidInstance_activity(this)) {
			PPLog.e("pplus_login", "FacebookAuth core instance is null....");
			finish();
			return;
		}

		// 2. 페이스북 클라이언트토큰값을 읽어와서 null 인지 확인한다.
		mClientToken = PPAppUtil.getString(FacebookAuth.this, "facebook_client_token");

		// A missing facebook_client_token string stops here, before the SDK is touched, again
		// without any report.
		if(mClientToken == null) {
			PPLog.e("pplus_login", "Facebook client token is null....");
			finish();
			return;
		}

		// The client token is set before sdkInitialize, and initialisation uses the core context
		// rather than this Activity.
		FacebookSdk.setClientToken(mClientToken);
		FacebookSdk.sdkInitialize(PPCore.getInstance().getCtx());
		loginInstance = LoginManager.getInstance();
		Intent intent = getIntent();
		action = intent.getStringExtra("SNS_ACTION");
		facebookSignIn();
	}

	private void facebookSignIn() {
		// 계정연결인 경우, 현재 계정에 애플 provider 가 있으면 연결을 지원하지 않는다
		if("link".equals(action)) {
			PPLog.e(mAuth.getCurrentUser().getProviderId());
			int appleFalag = 0;
			// In link mode, a current user who already has an apple.com provider is refused. The
			// failure is sent to the error log and reported with a delegate message that has no
			// extra data.
			for(UserInfo profile : mAuth.getCurrentUser().getProviderData()) {
				if("apple.com".equals(profile.getProviderId())) {
					appleFalag = 1;
				}
			}
			if(appleFalag == 1) {
				PPLog.e("LINKING TO APPLE IS NOT PROVIDED");
				FirebaseUtil.sendElkFirebaseError("", "Neon 1.8 NOT SUPPORT FACEBOOK TO APPLE LINK IN ANDROID", "FacebookAuth_facebookSignin_applefalg_true");
				invokeError(JSONManager.composeDelegateMsg(null));
				return;
			}
		}
		// Logging out first clears any cached Facebook session, so a previous token is not reused.
		LoginManager.getInstance().logOut();
		// Must exist before the login starts, because onActivityResult forwards into it.
		mCallbackManager = CallbackManager.Factory.create();
		loginInstance.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				PPLog.e(TAG, "facebook:onSuccess:" + loginResult);
				PPLog.e("facebook getUserId : " + loginResult.getAccessToken().getUserId());
				handleFacebookAccessToken(loginResult.getAccessToken());
			}

			@Override
			public void onCancel() {
				PPLog.e(TAG, "facebook:onCancel");
				// Cancellation is reported with code 500 and no extra data.
				String errorMsg = JSONManager.composeDelegateMsg(500, null);
				invokeError(errorMsg);
			}

			@Override
			public void onError(FacebookException error) {
				PPLog.e(TAG, "facebook:onError", error);
				// The message is built from the exception's cause, not from the FacebookException
				// itself.
				String errorMsg = JSONManager.composeDelegateMsg(error.getCause(), null);
				invokeError(errorMsg);
			}
		});
		loginInstance.logInWithReadPermissions(this, PERMISSIONS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without forwarding to mCallbackManager, none of the FacebookCallback methods would run
		// and the Activity would stay open without reporting.
		super.onActivityResult(requestCode, resultCode, data);

		// Pass the activity result back to the Facebook SDK
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}


	private void handleFacebookAccessToken(AccessToken token) {
		Log.d(TAG, "handleFacebookAccessToken:" + token);
		PPLog.e("handle Facebook Access Token");
		// The same credential is used for sign-in or for link, depending on action.
		AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
		// Only the exact string "signin" signs in. Everything else links the credential to the
		// Firebase user who is currently signed in.
		if("signin".equals(action)) {
			mAuth.signInWithCredential(credential)
					.addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
						@Override
						public void onComplete(Task<AuthResult> task) {
							if(task.isSuccessful()) {
								// Sign in success, update UI with the signed-in user's information
								Log.d(TAG, "signInWithCredential:success");
								// After a sign-in the user comes from mAuth, whereas the link path
								// below takes it from the task result.
								FirebaseUser user = mAuth.getCurrentUser();
								updateUI(user);
							} else {
								Log.w(TAG, "signInWithCredential:failure", task.getException());
								FirebaseUtil.sendElkFirebaseError("", task.getException().getMessage(), "FacebookAuth_handleFacebookAccessToken_signin_task_notsuccess");
								String msg = JSONManager.composeDelegateMsg(task.getException(), null);
								invokeError(msg);
							}
						}
					});
		} else {
			mAuth.getCurrentUser().linkWithCredential(credential)
					.addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
						@Override
						public void onComplete(Task<AuthResult> task) {
							if(task.isSuccessful()) {
								// Link success, update UI with the linked user's information
								Log.d(TAG, "linkWithCredential:success");
								FirebaseUser user = task.getResult().getUser();
								updateUI(user);
							} else {
								PPLog.e("LINK FAIL FIRST STEP");
								FirebaseUtil.sendElkFirebaseError("", task.getException().getMessage(), "FacebookAuth_handleFacebookAccessToken_link_task_notsuccess");
								// Firebase error codes are compared as strings against the
								// toString() values of the FirebaseErrorCode constants.
								if(task.getException() instanceof FirebaseAuthException) {
									FirebaseAuthException e = (FirebaseAuthException) task.getException();
									PPLog.e("e.getErrorcode " + e.getErrorCode());
									PPLog.e("FirebaseErrorCode " + FirebaseErrorCode.ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL);
									PPLog.e("FirebaseErrorCode " + FirebaseErrorCode.ERROR_CREDENTIAL_ALREADY_IN_USE);
									FirebaseUtil.sendElkFirebaseError(e.getErrorCode(), task.getException().getMessage(), "FacebookAuth_handleFacebookAccessToken_link_task_notsuccess");
									// If Facebook is already linked, this counts as success: the
									// flow goes on to the ID token and the server login as if the
									// link had just worked.
									if(e.getErrorCode().equals(FirebaseErrorCode.ERROR_PROVIDER_ALREADY_LINKED.toString())) {
										// 이미 연동이 되었다면 성공한 것이니 서버 호출을 다시 시도한다
										Log.e(TAG, "signInWithCredential:success but neon link server call is fail so we try to retry neon server call");
										FirebaseUtil.sendElkFirebaseError(e.getErrorCode(), task.getException().getMessage(), "FacebookAuth_firebaseAuthWithGoogle_link_task_notsuccess_retry_neon_servercall");
										FirebaseUser user = mAuth.getCurrentUser();
										updateUI(user);
									}
									// 계정연결 충돌 경우였을때
									else if(e.getErrorCode().equals(FirebaseErrorCode.ERROR_CREDENTIAL_ALREADY_IN_USE.toString())) {
										PPImpl.getInstanceIfValid().conflictwithcheckFirebase("FB", token.getUserId(), new PPCallback() {

											@Override
											public void onSuccess(String value) {
												PPLog.e("CONFLICT CHECK SUCCESS FIREBASE : " + value);

												JSONArray array = null;
												try {
													JSONObject responseObj = new JSONObject(value);
													array = responseObj.getJSONObject("value").getJSONArray("conflict_list");
												} catch(Exception e) {
													e.printStackTrace();
												}
												invokeError(JSONManager.makeErrorMessageFirebaseEx(task, e, array));
											}

											@Override
											public void onError(String value) {
												PPLog.e("CONFLICT CHECK FAIL FIREBASE : " + value);
												invokeError(JSONManager.makeErrorMessageFirebaseEx(task, e, null));
											}

										});
									} else {
										PPLog.e("Another firebase exception");
										// 다른 오류 이유
										invokeError(JSONManager.makeErrorMessageFirebaseEx(task, e, null));
									}
								} else if("User has already been linked to the given provider.".equals(task.getException().getMessage())) {
									// 이미 연동된 provider 인 경우 서버 호출을 다시 시도한다
									Log.e(TAG, "signInWithCredential:success but neon link server call is fail so we try to retry neon server call");
									FirebaseUtil.sendElkFirebaseError("", task.getException().getMessage(), "FacebookAuth_firebaseAuthWithGoogle_link_task_notsuccess_retry_neon_servercall");
									FirebaseUser user = mAuth.getCurrentUser();
									updateUI(user);
								} else {
									PPLog.e("Another reason link fail!!!");
									// Any other link failure carries the exception message as
									// result_msg.
									Map<String, Object> addData = Util.newMap();
									addData.put("result_msg", task.getException().getMessage());
									String msg = JSONManager.composeDelegateMsg(task.getException(), addData);
									invokeError(msg);
								}

								// This warning is logged after whichever branch ran, including the
								// ones that continue as success.
								Log.w(TAG, "linkWithCredential:failure", task.getException());
							}
						}
					});
		}
	}

	private void updateUI(FirebaseUser user) {
		PPLog.e("user info");
		// A null user becomes a code-600 error. Its data holds the USER_NOT_FOUND code and name
		// and an explicit null conflict_list.
		if(user != null) {
			PPLog.e("=FacebookUserInfo=");
			PPLog.e("DisplayName : " + user.getDisplayName());
			PPLog.e("ProviderId : " + user.getProviderId());
			PPLog.e("Email : " + user.getEmail());
			PPLog.e("Uid : " + user.getUid());
			getJwtToken(user);
		} else {
			PPLog.e("userInfo is null");
			FirebaseUtil.sendElkFirebaseError(FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString(), "Current user is null", "FacebookAuth_updateUI");
			Map<String, Object> addData = Util.newMap();
			addData.put("result_code", FirebaseErrorCode.getErrorCode("ERROR_USER_NOT_FOUND"));
			addData.put("result_msg", FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString());
			addData.put("conflict_list", null);
			invokeError(JSONManager.composeDelegateMsg(600, addData));
		}
	}

	private void getJwtToken(FirebaseUser user) {
		// getIdToken(true) forces a refresh instead of returning a cached token, so the server
		// gets a freshly issued ID token.
		user.getIdToken(true)
				.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
					@Override
					public void onComplete(Task<GetTokenResult> task) {
						if(task.isSuccessful()) {
							String jwtToken = task.getResult().getToken();
							PPLog.e("Firebaseauth", "gettoken success");
							login(jwtToken, action);

						} else {
							PPLog.e("Firebaseauth", "gettoken fail");
							FirebaseUtil.sendElkFirebaseError("", "get JWTToken is fail", "FacebookAuth_getJwtToken_task_notsuccess");
							String msg = JSONManager.composeDelegateMsg(task.getException(), null);
							invokeError(msg);
						}
					}
				});
	}

	private void login(String jwtToken, String action) {
		// Server login under the FIREBASE type with the Firebase uid, the ID token and the action.
		// On success the raw response goes to the LOGIN callback and the Activity closes; errors
		// pass through invokeError unchanged.
		PPImpl.getInstanceIfValid().loginByFirebaseAuthNeon(new PPCallback() {
			@Override
			public void onSuccess(String value) {
				callback = com.brareno.ui.internal.CallbackManager.getAndRemove(com.brareno.ui.internal.CallbackManager.LOGIN);
				callback.onSuccess(value);
				finish();
			}

			@Override
			public void onError(String value) {
				invokeError(value);
			}

		}, "FIREBASE", mAuth.getCurrentUser().getUid(), jwtToken, action);
	}

	private void invokeError(String resultMsg) {
		// A null message becomes a generic code-600 delegate message, so the callback is never
		// handed null.
		if(resultMsg == null) {
			resultMsg = JSONManager.composeDelegateMsg(600, null);
		}
		// invokeError and login's success handler are the two places where this Activity reports
		// back to its caller.
		callback = com.brareno.ui.internal.CallbackManager.getAndRemove(com.brareno.ui.internal.CallbackManager.LOGIN);
		callback.onError(resultMsg);
		finish();
	}

}
