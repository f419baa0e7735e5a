package com.brareno.ui.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

/**
 * Connects to the Games API, then either logs in to PPCore with the current player or signs out,
 * depending on the "loginout" extra. The outcome goes to the LOGIN callback in CallbackManager,
 * and the activity finishes in every path.
 */
public class GamePlayLogin extends Activity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	final String TAG = "GamePlayLogin";
	/**
	 * Request code used to invoke sign in user interactions.
	 */
	private static final int RC_SIGN_IN = 9001;

	private final String PLAYGAME_LOGINOUT = "loginout";
	private final String PLAYGAME_LOGOUT = "logout";
	private final String THREAD_EXTRAS = "thread_name";

	private String thread_name = "";

	/**
	 * Client used to interact with Google APIs.
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * True if we are in the process of resolving a ConnectionResult
	 */
	private boolean mResolvingConnectionFailure = false;

	/**
	 * True if we should automatically try to sign in the user.
	 */
	private boolean mAutoStartSignInFlow = true;

	// ///////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedIntanceState) {
		super.onCreate(savedIntanceState);

		// Calling finish() inside onCreate makes the framework skip onStart and onStop, so the
		// client that was never built here is never touched.
		if (!Utility.checkValidInstance_activity(GamePlayLogin.this)) {
			PPLog.e("pplus_login", "GamePlayLogin core instance is null....");
			finish();
			return;
		}

		Intent intent = getIntent();
		// Without this extra, thread_name stays "" and is passed to the login call as is.
		if (intent.hasExtra(THREAD_EXTRAS)) {
			Bundle extras = intent.getExtras();
			thread_name = extras.getString(THREAD_EXTRAS);
		}

		// Create the Google Api Client with access to the Games API.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API, Games.GamesOptions.builder().setShowConnectingPopup(true).build())
				.addScope(Games.SCOPE_GAMES).build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart(): connecting");
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop(): disconnecting");
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "onConnected(): connected to Google APIs");

		// The player id and nickname are read before the validity check, so a connection always
		// queries the player even when the activity then finishes.
		String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
		Log.e(TAG, "onConnected():PlayerId: " + playerId);
		String nickname = Games.Players.getCurrentPlayer(mGoogleApiClient)
				.getDisplayName();
		Log.e(TAG, "onConnectec():NickName " + nickname);

		if (!Utility.checkValidInstance_activity(GamePlayLogin.this)) {
			PPLog.e("pplus_login", "GamePlayLogin core instance is null....");
			finish();
			return;
		}

		Bundle bd = getIntent().getExtras();
		String inout = bd.getString(PLAYGAME_LOGINOUT);

		// Only the exact value "logout" signs out. Any other non-null value logs in with the
		// connected player.
		if (inout.equals(PLAYGAME_LOGOUT)) {
			googleplay_logout();
		} else {
			login(playerId, nickname);
		}

	}

	@Override
	public void onConnectionSuspended(int i) {
		// Attempt to reconnect
		Log.d(TAG, "onConnectionSuspended(): attempting to connect");
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "onConnectionFailed(): attempting to resolve");
		// This flag stays set while the sign-in resolution UI is open, so repeated failures don't
		// start a second resolution. onActivityResult clears it.
		if (mResolvingConnectionFailure) {
			Log.d(TAG, "onConnectionFailed(): already resolving");
			return;
		}

		// mAutoStartSignInFlow is cleared on the first failure. Only one resolution is attempted
		// per activity instance, and later failures go straight to the error report.
		if (mAutoStartSignInFlow) {
			mAutoStartSignInFlow = false;
			mResolvingConnectionFailure = true;

			try {
				if (!BaseGameUtils.resolveConnectionFailure(this,
						mGoogleApiClient, connectionResult, RC_SIGN_IN,
						"There was an issue with sign in.  Please try again later.")) {
					mResolvingConnectionFailure = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mResolvingConnectionFailure = false;
			}
		}
		// This is reached when no resolution was started: not resolvable, send failed, or an
		// exception. It reports code 600 with the ConnectionResult error code as a string, e.g.
		// "4".
		if (!mResolvingConnectionFailure) {
			onLoginFail(JSONManager.composeDelegateMsg(600, Util.newMap("result_code", Integer.toString(connectionResult.getErrorCode()))));
		}
	}

	public void googleplay_logout() {
		// The cached login info is cleared before Games.signOut, which needs the client still
		// connected, so disconnect comes after it.
		PPDataCacheManager.putString("KEY_SHARED_LOGIN_INFO", null);
		PPDataCacheManager.clear();

		Games.signOut(mGoogleApiClient);
		mGoogleApiClient.disconnect();

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		switch (requestCode) {
		case RC_SIGN_IN:
			// Clearing the flag lets a later onConnectionFailed report the failure. Because the
			// auto sign-in flow is already off, it won't retry resolution.
			mResolvingConnectionFailure = false;
			if (responseCode == RESULT_OK) {
				// Reconnecting ends in onConnected (login or logout) or in onConnectionFailed
				// again.
				mGoogleApiClient.connect();
			} else {
				// result_code carries the request code and result_msg the response code. The JSON
				// is built once so the direct call and the dismiss listener report the same
				// payload.
				final String json = JSONManager.composeDelegateMsg(
						500,
						Util.newMap("result_code",
								Integer.toString(requestCode), "result_msg",
								Integer.toString(responseCode)));
				Dialog diag = BaseGameUtils
						.showActivityResultError(
								this,
								requestCode,
								responseCode,
								"There was an issue with sign in.  Please try again later.");
				if (diag == null) {
					onLoginFail(json);
				} else {
					diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							onLoginFail(json);
						}
					});
					onLoginFail(json);
				}

			}
			break;
		}
	}

	/**
	 * Finishes before notifying, so the callback runs after finish() has been requested. When no
	 * LOGIN callback is registered, nothing beyond the log is reported.
	 */
	private void onLoginFail(String json) {
		PPLog.d("pplus_login", "loginByGamePlayId api call fail!");
		// android->game
		GamePlayLogin.this.finish();
		PPCallback cb = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (cb != null) {
			cb.onError(json);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	private void login(final String playerId, final String nickname) {
		// The agreement and ad-push flags are read at call time and sent with the player id,
		// nickname and thread_name.
		final boolean isAgreeMobilePolicy = Utility.isAgreeMobileServiceEula();
		final boolean isAgreePrivacyPolicy = Utility.isAgreePrivacyEula();
		final boolean isEnableAdPush = Utility.isAdvertiseTerm();
		final boolean isEnableAdPushTime = Utility.isAdvertiseNightTerm();

		PPCore.getInstance().loginByGamePlayId_share(
				new ApiCallbackAdapter<Member>() {
					@Override
					public void onSuccess(Member result) {
						PPLog.d("pplus_login",
								"loginByGamePlayId api call success!");
						// android->game
						GamePlayLogin.this.finish();
						PPCallback cb = CallbackManager
								.getAndRemove(CallbackManager.LOGIN);

						// A success payload uses code 0 and wraps PPCore's login result JSON. The
						// same JSON feeds the global post-processing below.
						final String json = JSONManager.composeDelegateMsgWithValue(
								0,
								PPCore.getInstance().getJsonLoginResult());

						if (cb != null) {
							cb.onSuccess(json);
						}

						if (PPImpl.getInstanceIfValid() != null) {
							PPImpl.getInstanceIfValid()
									.loginPostProcessWithGlobal(json);
						}
					}

					@Override
					public void onError(Throwable t) {
						onLoginFail(JSONManager.composeDelegateMsg(t, null));
					}
				}, UIHelper.getSDKVersion(), playerId, nickname,
				isAgreeMobilePolicy, isAgreePrivacyPolicy, isEnableAdPush,
				isEnableAdPushTime, thread_name);
	}

	/**
	 * Provides helper methods for signing in and showing sign-in errors.
	 */
	static class BaseGameUtils {
		/**
		 * Shows an alert dialog.
		 * 
		 * @param message
		 *            Text content of alert.
		 */
		static void showAlert(Activity activity, String message) {
			(new AlertDialog.Builder(activity)).setMessage(message)
					.setNeutralButton(android.R.string.ok, null).create()
					.show();
		}

		/**
		 * Resolve a connection failure from
		 * {@link com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener}
		 * 
		 * @param activity
		 *            The Activity to resolve the failure for
		 * @param client
		 *            The {@link com.google.android.gms.common.api.GoogleApiClient}
		 *            to reconnect
		 * @param result
		 *            The {@link com.google.android.gms.common.ConnectionResult}
		 *            returned from the connection attempt.
		 * @param requestCode
		 *            The request code to track this request at
		 *            {@link android.app.Activity#onActivityResult(int, int, android.content.Intent)}
		 * @param fallbackErrorMessage
		 *            The generic error message to show if the ConnectionResult
		 *            is unresolvable.
		 * @return True if a resolution was started
		 */
		static boolean resolveConnectionFailure(Activity activity,
				GoogleApiClient client, ConnectionResult result,
				int requestCode, String fallbackErrorMessage) {
			// Returns true only when the resolution activity was launched. The caller treats false
			// as "report the failure now".
			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(activity, requestCode);
					return true;
				} catch (IntentSender.SendIntentException e) {
					// The intent was canceled before it was sent. Attempt to
					// connect to
					// get an updated ConnectionResult.
					client.connect();
				}
			} else {
				// Not resolvable... so show an error message.
				int errorCode = result.getErrorCode();
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						errorCode, activity, requestCode);
				if (dialog != null) {
					dialog.show();
				} else {
					// No built-in dialog: show the fallback error message.
					showAlert(activity, fallbackErrorMessage);
				}
			}
			return false;
		}

		/**
		 * Show a {@link com.google.android.gms.common.api.Status} error
		 * based on the activity result
		 * 
		 * @param activity
		 *            The Activity requesting the resolution
		 * @param requestCode
		 *            The request code from
		 *            Activity#onActivityResult(int, int, android.content.Intent)
		 * @param actResult
		 *            The activity result from
		 *            Activity#onActivityResult(int, int, android.content.Intent)
		 * @param defaultErrorString
		 *            The generic error message to show if the ConnectionResult
		 *            is unresolvable.
		 * 
		 * @return An error Dialog, or null if there is no activity.
		 */
		static Dialog showActivityResultError(Activity activity,
				int requestCode, int actResult, String defaultErrorString) {

			// Null is returned only for a null activity. Every other path returns a created dialog
			// that the caller must show itself.
			if (activity == null) {
				Log.e("BaseGameUtils",
						"*** No Activity. Can't show failure dialog!");
				return null;
			}

			switch (actResult) {
			// Sign-in failed.
			case 10002:
				return makeSimpleDialog(
						activity,
						"Failed to sign in. Please check your network connection and try again.");

			// License check failed.
			case 10003: {
				return makeSimpleDialog(activity, "License check failed.");
			}
				// The application is misconfigured
				// (explained at
				// http://developer.android.com/google/play-services/setup.html).
			case 10004: {
				return makeSimpleDialog(
						activity,
						"The application is incorrectly configured. Check that the package name and signing certificate match the client ID created in Developer Console. Also, if the application is not yet published, check that the account you are trying to sign in with is listed as a tester account. See logs for more information.");
			}

				// Everything else is treated as an error.
			default: {
				Dialog errorDialog;
				// The default branch picks its dialog from the current Play services availability,
				// not from actResult.
				int servicesErrorCode = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(activity);
				errorDialog = GooglePlayServicesUtil.getErrorDialog(
						servicesErrorCode, activity, requestCode, null);
				if (errorDialog == null) {
					// No built-in dialog: use a generic error string that was
					// passed in.
					Log.e("BaseGamesUtils",
							"No standard error dialog available. Making fallback dialog.");
					errorDialog = makeSimpleDialog(activity, defaultErrorString);
				}
				return errorDialog;
			}
			}
		}

		/**
		 * Create a simple dialog with the given string as the message and an OK
		 * button.
		 * 
		 * @param text
		 *            The error string.
		 * @return A dialog made with the given text.
		 */
		static Dialog makeSimpleDialog(Activity activity, String text) {
			return (new AlertDialog.Builder(activity)).setMessage(text)
					.setNeutralButton(android.R.string.ok, null).create();
		}
	}

}
