/*
 * Runs a Google Play Games sign-in inside a short-lived activity and turns it into a Firebase user
 * and then a server login. onCreate builds a games sign-in client and calls signIn, which launches
 * the Google account chooser. onActivityResult reads the account, looks up the current Play Games
 * player, and passes the server auth code and player ID to firebaseAuthWithGoogle. That method
 * signs in or links the credential depending on the SNS_ACTION extra, and success continues
 * through updateUI, getJwtToken and login. Results end by fetching the LOGIN callback from
 * CallbackManager, reporting success or an error JSON string, and finishing the activity.
 */
package com.brareno.ui.activity.firebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PPAppUtil;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;
import com.safedk.android.utils.Logger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePlayAuth extends Activity {
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Filled only when a result is delivered: invokeError and login's onSuccess fetch it from
     * CallbackManager at that moment, not in onCreate.
     */
    private PPCallback callback;
    boolean judge;
    /**
     * Value of the SNS_ACTION intent extra. "signin" selects signInWithCredential, "link" triggers
     * the apple.com check in signIn, and any other value, including null, takes the linking branch
     * in firebaseAuthWithGoogle.
     */
    private String action;
    private static final String TAG = "GoogleActivity";
    /**
     * Request code given to startActivityForResult; onActivityResult ignores results carrying any
     * other code.
     */
    private static final int RC_SIGN_IN = 9001;
    private FirebaseAuth mAuth;
    /**
     * Built from the signed-in account in onActivityResult and used once, to look up the current
     * player's ID.
     */
    private PlayersClient mPlayersClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before touching PPCore when Utility reports no valid instance, because the sign-in
        // options below read a string resource through PPCore's context.
        if (!Utility.checkValidInstance_activity(GooglePlayAuth.this)) {
            PPLog.e("pplus_login", "GoogleAuth core instance is null....");
            finish();
            return;
        }
        // Requests both a server auth code and an ID token for the same default_web_client_id,
        // plus openid, email and profile scopes; only the server auth code is used later, as the
        // Play Games credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(PPAppUtil.getString(PPCore.getInstance().getCtx(), "default_web_client_id"))
                .requestIdToken(PPAppUtil.getString(PPCore.getInstance().getCtx(), "default_web_client_id"))
                .requestScopes(new Scope("openid"), new Scope("email"), new Scope("profile"))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();
        // Read before signIn runs, because signIn and the later callbacks branch on it.
        action = getIntent().getStringExtra("SNS_ACTION");
        signIn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                // getResult(ApiException.class) rethrows a failed sign-in as the checked
                // ApiException caught below, instead of returning an account.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    final GoogleSignInAccount googleAccount = task.getResult(ApiException.class);
                    PPLog.e("google getId : " + googleAccount.getId());
                    // Logs only whether an ID token arrived, never the token itself.
                    PPLog.e("google getIdToken : " + (googleAccount.getIdToken() != null ? "received" : "null"));
                    PPLog.e("google getAccount : " + googleAccount.getAccount());
                    // The players client is bound to this account, so the player ID returned
                    // belongs to the account just chosen.
                    mPlayersClient = Games.getPlayersClient(GooglePlayAuth.this, googleAccount);
                    mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                        @Override
                        public void onComplete(Task<Player> task) {
                            if (task.isSuccessful()) {
                                PPLog.e("Google Play Game Service ID" + task.getResult().getPlayerId());
                                // Although the parameter is named idToken, the value passed is the
                                // server auth code; the player ID travels along only for the
                                // conflict lookup in the link branch.
                                firebaseAuthWithGoogle(googleAccount.getServerAuthCode(), task.getResult().getPlayerId());
                            } else {
                                Exception e = task.getException();
                                invokeError(JSONManager.composeDelegateMsg(e, null));
                            }
                        }
                    });
                } catch (ApiException e) {
                    Log.w(TAG, "Google sign in failed", e);
                    String errorMassage = JSONManager.composeDelegateMsg(e, null);
                    invokeError(errorMassage);
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled chooser, such as the user backing out, is reported as code 500 with
                // no payload.
                String errorMassage = JSONManager.composeDelegateMsg(500, null);
                invokeError(errorMassage);
            } else {
                // Any other result code is reported as 600 with the raw value stored under
                // result_code, so a resultCode of 2 ends up in the payload as 2.
                Map<String, Object> payload = Util.newMap();
                payload.put("result_code", resultCode);
                String errorMassage = JSONManager.composeDelegateMsg(600, payload);
                invokeError(errorMassage);
            }
        }
    }

    /**
     * Exchanges the Play Games server auth code for a Firebase credential, then signs in with it
     * when action is "signin" or links it to the currently signed-in Firebase user otherwise; the
     * link branch expects a current user to exist. Success goes to updateUI. Failures are logged
     * through FirebaseUtil and reported via invokeError, with special handling for a provider that
     * is already linked and for a credential owned by another account.
     */
    private void firebaseAuthWithGoogle(String idToken, String schemeId) {
        final AuthCredential credential = PlayGamesAuthProvider.getCredential(idToken);
        if ("signin".equals(action)) {
            // Registering with this activity ties the listener to its lifecycle, so the listener
            // is removed when the activity stops.
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task == null) {
                                PPLog.e("signInWithCredential complete task is null");
                                FirebaseUtil.sendElkFirebaseError(String.valueOf(600), task.getException().getMessage(), "GooglePlayAuth_firebaseAuthWithGooglePlay_signin_task_isnull");
                                String errorMassage = JSONManager.composeDelegateMsg(600, Util.newMap());
                                invokeError(errorMassage);

                            }
                            if (task.isSuccessful()) {
                                // Sign in success, update UI with the signed-in user's information
                                Log.d(TAG, "signInWithCredential:success");
                                // The signed-in user is read back from mAuth rather than from the
                                // task result.
                                FirebaseUser user = mAuth.getCurrentUser();
                                updateUI(user);
                            } else {
                                // If sign in fails, report the error to the caller.
                                Log.w(TAG, "signInWithCredential:failure", task.getException());
                                // Logged with an empty code because the failure here is not
                                // checked for a Firebase error code.
                                FirebaseUtil.sendElkFirebaseError("", task.getException().getMessage(), "GooglePlayAuth_firebaseAuthWithGooglePlay_signin_task_notsuccess");
                                String errorMassage = JSONManager.composeDelegateMsg(task.getException(), null);
                                invokeError(errorMassage);
                            }

                        }
                    });

        } else {
            // Attaches the Play Games credential to whichever Firebase user is currently signed
            // in.
            mAuth.getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(final Task<AuthResult> task) {
                            if (task == null) {
                                PPLog.e("linkWithCredential complete task is null");
                                String errorMassage = JSONManager.composeDelegateMsg(600, Util.newMap());
                                invokeError(errorMassage);

                            }
                            if (task.isSuccessful()) {
                                // Link success, update UI with the linked user's information
                                Log.d(TAG, "linkWithCredential:success");
                                // Uses the user carried by the link result.
                                FirebaseUser user = task.getResult().getUser();
                                updateUI(user);
                            } else {
                                // Logged once here without a code; a FirebaseAuthException is
                                // logged again below with its error code.
                                FirebaseUtil.sendElkFirebaseError("", task.getException().getMessage(), "GooglePlayAuth_firebaseAuthWithGooglePlay_link_task_notsuccess");
                                PPLog.e("LINK FAIL FIRST STEP");
                                if (task.getException() instanceof FirebaseAuthException) {
                                    final FirebaseAuthException e = (FirebaseAuthException) task.getException();
                                    PPLog.e("e.getErrorcode " + e.getErrorCode());
                                    PPLog.e("FirebaseErrorCode " + FirebaseErrorCode.ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL);
                                    PPLog.e("FirebaseErrorCode " + FirebaseErrorCode.ERROR_CREDENTIAL_ALREADY_IN_USE);
                                    FirebaseUtil.sendElkFirebaseError(e.getErrorCode(), task.getException().getMessage(), "GooglePlayAuth_firebaseAuthWithGooglePlay_link_task_notsuccess");
                                    // A provider that is already linked counts as success: the
                                    // current user goes on to updateUI, so the token fetch and
                                    // server login run again.
                                    if (e.getErrorCode().equals(FirebaseErrorCode.ERROR_PROVIDER_ALREADY_LINKED.toString())) {
                                        Log.e(TAG, "signInWithCredential:success but neon link server call is fail so we try to retry neon server call");
                                        FirebaseUtil.sendElkFirebaseError(e.getErrorCode(), task.getException().getMessage(), "GooglePlayAuth_firebaseAuthWithGoogle_link_task_notsuccess_retry_neon_servercall");
                                        FirebaseUser user = mAuth.getCurrentUser();
                                        updateUI(user);
                                    } else if (e.getErrorCode().equals(FirebaseErrorCode.ERROR_CREDENTIAL_ALREADY_IN_USE.toString())) {
                                        // When the credential belongs to another Firebase account,
                                        // the server is asked for conflicts on the PLAYGAME scheme
                                        // with the player ID; the error is reported either way,
                                        // with the conflict list attached only when the response
                                        // parses.
                                        PPImpl.getInstanceIfValid().conflictwithcheckFirebase("PLAYGAME", schemeId, new PPCallback() {
                                            @Override
                                            public void onError(final String errorJsonStr) {
                                                PPLog.e("CONFLICT CHECK FAIL FIREBASE : " + errorJsonStr);
                                                String errorMassage = JSONManager.makeErrorMessageFirebaseEx(task, e, null);
                                                invokeError(errorMassage);
                                            }

                                            @Override
                                            public void onSuccess(String responseBody) {
                                                PPLog.e("CONFLICT CHECK SUCCESS FIREBASE : " + responseBody);
                                                JSONArray jsonArray = null;
                                                try {
                                                    JSONObject jsonObject = new JSONObject(responseBody);
                                                    // A response without value.conflict_list leaves
                                                    // jsonArray null, so the error still goes out, just
                                                    // without a conflict list.
                                                    jsonArray = jsonObject.getJSONObject("value").getJSONArray("conflict_list");
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                String errorMassage = JSONManager.makeErrorMessageFirebaseEx(task, e, jsonArray);
                                                invokeError(errorMassage);
                                            }
                                        });

                                    } else {
                                        PPLog.e("Another firebase exception");
                                        String errorMassage = JSONManager.makeErrorMessageFirebaseEx(task, e, null);
                                        invokeError(errorMassage);

                                    }
                                } else {
                                    // Without a FirebaseAuthException, the already-linked case is
                                    // recognised only by this exact message text and is handled as
                                    // success, as above.
                                    if ("User has already been linked to the given provider.".equals(task.getException().getMessage())) {
                                        Log.e(TAG, "signInWithCredential:success but neon link server call is fail so we try to retry neon server call");
                                        FirebaseUtil.sendElkFirebaseError("", task.getException().getMessage(), "GooglePlayAuth_firebaseAuthWithGoogle_link_task_notsuccess_retry_neon_servercall");
                                        FirebaseUser user = mAuth.getCurrentUser();
                                        updateUI(user);

                                    } else {
                                        PPLog.e("Another reason link fail!!!");
                                        // Other failures keep the exception message under
                                        // result_msg next to what composeDelegateMsg builds from
                                        // the exception.
                                        Map<String, Object> payload = Util.newMap();
                                        payload.put("result_msg", task.getException().getMessage());
                                        String errorMassage = JSONManager.composeDelegateMsg(task.getException(), payload);
                                        invokeError(errorMassage);
                                    }
                                }

                                // Runs after whichever branch above was taken, including when the
                                // conflict check has only been started and has not yet answered.
                                Log.w(TAG, "linkWithCredential:failure", task.getException());
                            }
                        }
                    });
        }
    }

    /**
     * For the link action, refuses when the current Firebase user already has an apple.com
     * provider and reports an error instead of opening the chooser; this path assumes a current
     * user exists. Otherwise it signs the Google client out first, clearing the remembered account
     * so the sign-in intent asks for one again, then launches that intent with RC_SIGN_IN.
     */
    public void signIn() {
        boolean hasAppleLink = false;
        if ("link".equals(action)) {
            PPLog.e(mAuth.getCurrentUser().getProviderId());
            for (UserInfo userInfo : mAuth.getCurrentUser().getProviderData()) {
                if ("apple.com".equals(userInfo.getProviderId()))
                    hasAppleLink = true;
            }
            if (hasAppleLink) {
                PPLog.e("LINKING TO APPLE IS NOT PROVIDED");
                String errorMassage = JSONManager.composeDelegateMsg(null);
                invokeError(errorMassage);
                return;
            }

        }
        mGoogleSignInClient.signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        safeStartActivityForResult(this, signInIntent, RC_SIGN_IN);

    }

    /**
     * A non-null user moves on to the token step; a null user is reported as 600 with the
     * ERROR_USER_NOT_FOUND code and name in the payload and an explicit null conflict_list.
     */
    private void updateUI(FirebaseUser user) {
        PPLog.e("user info");
        if (user != null) {
            PPLog.e("=GoogleUserInfo=");
            PPLog.e("DisplayName : " + user.getDisplayName());
            PPLog.e("ProviderId : " + user.getProviderId());
            PPLog.e("Email : " + user.getEmail());
            PPLog.e("Uid : " + user.getUid());
            getJwtToken(user);

        } else {
            PPLog.e("userInfo is null");
            FirebaseUtil.sendElkFirebaseError(FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString(), "Current user is null", "GooglePlayAuth_updateUI");
            Map<String, Object> payload = Util.newMap();
            payload.put("result_code", FirebaseErrorCode.getErrorCode("ERROR_USER_NOT_FOUND"));
            payload.put("result_msg", FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString());
            payload.put("conflict_list", null);

            String errorMassage = JSONManager.composeDelegateMsg(600, payload);
            invokeError(errorMassage);
        }
    }

    private void getJwtToken(FirebaseUser user) {
        // getIdToken(true) forces a refresh from Firebase instead of returning a cached token, so
        // the server receives a current one.
        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String idToken = task.getResult().getToken();
                    PPLog.e("Firebaseauth", "gettoken success");
                    login(idToken, action);
                } else {
                    PPLog.e("Firebaseauth", "gettoken fail");
                    FirebaseUtil.sendElkFirebaseError("", "get JWTToken is fail", "GooglePlayAuth_getJwtToken_task_notsuccess");
                    String errorMassage = JSONManager.composeDelegateMsg(task.getException(), null);
                    invokeError(errorMassage);

                }
            }
        });
    }

    /**
     * Sends the Firebase ID token to the server through PPImpl with the FIREBASE provider name,
     * the current user's uid and the action. On success the response body goes to the LOGIN
     * callback and the activity finishes; on error the server's error string is forwarded
     * unchanged through invokeError.
     */
    private void login(String jwtToken, String action) {
        PPImpl.getInstanceIfValid().loginByFirebaseAuthNeon(new PPCallback() {
            @Override
            public void onError(final String errorJsonStr) {
                invokeError(errorJsonStr);
            }

            @Override
            public void onSuccess(String responseBody) {
                callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
                callback.onSuccess(responseBody);
                finish();
            }
        }, "FIREBASE", mAuth.getCurrentUser().getUid(), jwtToken, action);
    }

    /**
     * Substitutes a generic code-600 message for a null error string, hands it to the LOGIN
     * callback and finishes, so each error path above also closes the activity.
     */
    private void invokeError(String errMsg) {
        errMsg = (errMsg != null) ? errMsg : JSONManager.composeDelegateMsg(600, null);
        callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
        callback.onError(errMsg);
        finish();
    }

    // Starts the sign-in activity unless no intent was given.
    public static void safeStartActivityForResult(GooglePlayAuth activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/brareno/ui/activity/firebase/GooglePlayAuth;->startActivityForResult(Landroid/content/Intent;I)V");
        // With a null intent nothing is launched, so the activity stays open and no callback is
        // invoked.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

}
