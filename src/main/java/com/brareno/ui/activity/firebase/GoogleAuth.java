/*
 * Runs a Google sign-in screen and turns the chosen Google account into a Firebase login, either
 * by signing in fresh or by linking Google to the current Firebase user, depending on the
 * SNS_ACTION extra. onCreate builds the sign-in client and calls signIn, which opens the account
 * picker. onActivityResult hands the account's ID token to firebaseAuthWithGoogle, and each
 * success moves on through updateUI and getJwtToken to login against PPImpl. Each failure found
 * along the way is turned into a delegate message by JSONManager and sent through invokeError.
 * Both outcomes take the LOGIN callback out of CallbackManager, report to it and finish the
 * activity, so that callback must be registered before this activity starts.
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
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

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleAuth extends Activity{

    private static final String TAG = "GoogleActivity";
    /**
     * Request code that ties startActivityForResult in signIn to onActivityResult; results with
     * any other request code are ignored.
     */
    private static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    /**
     * Read from the intent; "signin" selects signInWithCredential, while any other value,
     * including null, takes the linking branch in firebaseAuthWithGoogle, though only the exact
     * value "link" runs the provider check in signIn.
     */
    private String action;
    /**
     * Assigned only at the moment a result is reported, from CallbackManager.getAndRemove, never
     * at creation.
     */
    private PPCallback callback;
    boolean judge = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bail out before PPCore is touched below, since the ID token option reads the app context
        // from PPCore.getInstance(); this path finishes without reporting to any callback.
        if (!Utility.checkValidInstance_activity(this)) {
            PPLog.e("pplus_login", "GoogleAuth core instance is null....");
            finish();
            return;
        }

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(PPAppUtil.getString(PPCore.getInstance().getCtx(), "default_web_client_id"))
                .requestEmail()
                .build();
        // The options request an ID token for the default_web_client_id string resource plus the
        // email; that ID token is what firebaseAuthWithGoogle later turns into a Firebase
        // credential.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        Intent intent = getIntent();
        // Must be read before signIn runs, because signIn checks it to decide whether the linking
        // guard applies.
        action = intent.getStringExtra("SNS_ACTION");

        // Sign-in starts at once; no layout is set, so the activity only hosts the picker and the
        // asynchronous Firebase steps.
        signIn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            if(resultCode == RESULT_OK){
                // RESULT_OK parses the account; RESULT_CANCELED reports code 500; any other result
                // code reports 600 with it in the params, e.g. resultCode 2 gives {"result_code":
                // 2}.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // Google Sign In was successful, authenticate with Firebase
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
                    PPLog.e("google getId : "+account.getId());
                    PPLog.e("google getIdToken present : "+(account.getIdToken() != null));
                    PPLog.e("google getAccount : "+account.getAccount());
                    // The Google account id is only needed later, for the conflict lookup when the
                    // credential is already in use by another account.
                    firebaseAuthWithGoogle(account.getIdToken(), account.getId());
                } catch (ApiException e) {
                    // Google Sign In failed, report the error
                    Log.w(TAG, "Google sign in failed", e);
                    // getResult throws ApiException when the sign-in task failed, and the
                    // exception itself becomes the delegate message.
                    String delegateMsg = JSONManager.composeDelegateMsg(e,null );
                    invokeError(delegateMsg);
                }
            }else if(resultCode == RESULT_CANCELED){
                String delegateMsg = JSONManager.composeDelegateMsg(500, null);
                invokeError(delegateMsg);
            } else{
                Map param = Util.newMap();
                param.put("result_code", resultCode);
                String delegateMsg = JSONManager.composeDelegateMsg(600, param);
               invokeError(delegateMsg);
            }

        }
    }

    /**
     * Builds a credential from the Google ID token alone, with no access token, and either signs
     * in with it or links it to the signed-in Firebase user; on success the signin branch reads
     * the user from mAuth and the link branch reads it from the AuthResult, and both continue into
     * updateUI.
     */
    private void firebaseAuthWithGoogle(String idToken, String id) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);

        if ("signin".equals(action)) {
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Sign in success, update UI with the signed-in user's information
                                Log.d(TAG, "signInWithCredential:success");
                                FirebaseUser user = mAuth.getCurrentUser();
                                updateUI(user);
                            } else {
                                // If sign in fails, report the error to the caller.
                                Log.w(TAG, "signInWithCredential:failure", task.getException());
                                // The failure is logged remotely with an empty error code and a
                                // tag naming this branch, then reported to the caller.
                                FirebaseUtil.sendElkFirebaseError("", task.getException().getMessage(), "GoogleAuth_firebaseAuthWithGoogle_signin_task_notsuccess");
                                String delegateMsg = JSONManager.composeDelegateMsg(task.getException(), null);
                                invokeError(delegateMsg);
                            }
                        }
                    });
        } else {
            // Link mode expects a user already signed in to Firebase, because getCurrentUser is
            // used here directly.
            mAuth.getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Sign in success, update UI with the signed-in user's information
                                Log.d(TAG, "linkWithCredential:success");
                                FirebaseUser user = task.getResult().getUser();
                                updateUI(user);
                            } else {
                                // Failures are sorted below: a FirebaseAuthException is handled by
                                // its error code, and any other exception by its message text.
                                FirebaseUtil.sendElkFirebaseError("", task.getException().getMessage(), "GoogleAuth_firebaseAuthWithGoogle_link_task_notsuccess");
                                PPLog.e("LINK FAIL FIRST STEP");
                                Exception e = task.getException();
                                if (e instanceof FirebaseAuthException) {
                                    FirebaseAuthException ex = (FirebaseAuthException) e;
                                    PPLog.e("e.getErrorcode "+ex.getErrorCode());
                                    PPLog.e("FirebaseErrorCode "+FirebaseErrorCode.ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL);
                                    PPLog.e("FirebaseErrorCode "+FirebaseErrorCode.ERROR_CREDENTIAL_ALREADY_IN_USE);
                                    FirebaseUtil.sendElkFirebaseError(ex.getErrorCode(), task.getException().getMessage(), "GoogleAuth_firebaseAuthWithGoogle_link_task_notsuccess");
                                    // Already-linked is treated as success: Google is attached
                                    // already, so the current user goes on to fetch a token and
                                    // log in to the server again.
                                    if(ex.getErrorCode().equals(FirebaseErrorCode.ERROR_PROVIDER_ALREADY_LINKED.toString())){
                                        Log.e(TAG, "signInWithCredential:success but neon link server call is fail so we try to retry neon server call");
                                        FirebaseUtil.sendElkFirebaseError(ex.getErrorCode(), task.getException().getMessage(), "GoogleAuth_firebaseAuthWithGoogle_link_task_notsuccess_retry_neon_servercall");
                                        FirebaseUser user = mAuth.getCurrentUser();
                                        updateUI(user);
                                    } else if (ex.getErrorCode().equals(FirebaseErrorCode.ERROR_CREDENTIAL_ALREADY_IN_USE.toString())) {
                                        // The Google credential belongs to another Firebase
                                        // account, so the server is asked which accounts conflict;
                                        // either answer still ends in an error, with the conflict
                                        // list added when one can be read.
                                        PPImpl.getInstanceIfValid().conflictwithcheckFirebase("GOOGLE", id,
                                                new PPCallback() {
                                                    @Override
                                                    public void onError(String err) {
                                                        PPLog.e("CONFLICT CHECK FAIL FIREBASE : " + err);
                                                        String delegateMsg = JSONManager.makeErrorMessageFirebaseEx(task, ex, null);

                                                        invokeError(delegateMsg);
                                                    }

                                                    @Override
                                                    public void onSuccess(String res) {

                                                        PPLog.e("CONFLICT CHECK SUCCESS FIREBASE : " + res);
                                                        JSONArray jsonarray;
                                                        try {
                                                            // Expected shape is {"value": {"conflict_list":
                                                            // [...]}}; any parse failure, such as a missing key
                                                            // or text that is not JSON, leaves jsonarray null so
                                                            // the error is still sent without a list.
                                                            JSONObject jsonAll = new JSONObject(res);
                                                            JSONObject jsonobj = jsonAll.getJSONObject("value");
                                                            jsonarray = jsonobj.getJSONArray("conflict_list");
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            jsonarray = null;
                                                        }
                                                        String delegateMsg = JSONManager.makeErrorMessageFirebaseEx(task, ex, jsonarray);
                                                        invokeError(delegateMsg);
                                                    }
                                                });
                                    } else {
                                        // Any other auth error code is reported from the task and
                                        // exception, with no conflict list.
                                        PPLog.e("Another firebase exception");
                                        String delegateMsg = JSONManager.makeErrorMessageFirebaseEx(task, ex, null);
                                        invokeError(delegateMsg);
                                    }
                                } else{
                                    PPLog.e("Another reason link fail!!!");

                                    // Without an error code, this exact message is handled the
                                    // same way as ERROR_PROVIDER_ALREADY_LINKED above.
                                    if("User has already been linked to the given provider.".equals(task.getException().getMessage())){
                                        Log.e(TAG, "signInWithCredential:success but neon link server call is fail so we try to retry neon server call");
                                        FirebaseUtil.sendElkFirebaseError("", task.getException().getMessage(), "GoogleAuth_firebaseAuthWithGoogle_link_task_notsuccess_retry_neon_servercall");
                                        FirebaseUser user = mAuth.getCurrentUser();
                                        updateUI(user);
                                    } else{
                                        // Otherwise the raw exception message is passed along as
                                        // result_msg next to the exception.
                                        Map param = Util.newMap();
                                        param.put("result_msg", task.getException().getMessage());
                                        String delegateMsg = JSONManager.composeDelegateMsg(task.getException(), param);
                                        invokeError(delegateMsg);
                                    }
                                }
                                // Runs after whichever branch above; the conflict branch reports
                                // later, when its callback fires, so this log can come first.
                                Log.w(TAG, "linkWithCredential:failure", task.getException());
                            }
                        }
                    });
        }
    }

    /**
     * In link mode, refuses when the current user already has a provider whose id matches the one
     * checked in the loop, and reports an error without opening the picker; otherwise it clears
     * the Google client's signed-in account and launches the picker.
     */
    public void signIn() {
        // link to APPLE ID IS NOT PROVIDED
        if("link".equals(action)) {
            PPLog.e(mAuth.getCurrentUser().getProviderId());
            boolean apple = false;
            // One matching provider entry is enough; the flag is never reset once true.
            for (UserInfo user : mAuth.getCurrentUser().getProviderData()) {
                if ("apple.com".equals(user.getProviderId())) {
                    apple=true;
                }
            }

            if(apple == true) {
                PPLog.e("LINKING TO APPLE IS NOT PROVIDED");
                FirebaseUtil.sendElkFirebaseError("", "Neon 1.8 NOT SUPPORT GOOGLE TO APPLE LINK IN ANDROID", "GooglekAuth_signin_applefalg_true");
                // Error message built with no exception detail; the return keeps the picker from
                // being launched after the error is reported.
                String err = JSONManager.composeDelegateMsg(null);
                invokeError(err);
                return;
            }
        }

        // The sign-out task is not awaited before the intent is fetched; clearing the cached
        // account keeps a previous choice from being reused silently.
        mGoogleSignInClient.signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        GoogleAuth.this.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * A non-null user goes on to token fetching; null reports code 600 with result_code from
     * getErrorCode("ERROR_USER_NOT_FOUND"), the enum name as result_msg and a null conflict_list,
     * the same keys the conflict errors use.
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
            FirebaseUtil.sendElkFirebaseError(FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString(), "Current user is null", "GoogleAuth_updateUI");
            Map param = Util.newMap();
            param.put("result_code", FirebaseErrorCode.getErrorCode("ERROR_USER_NOT_FOUND"));
            param.put("result_msg", FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString());
            param.put("conflict_list",null);

            String delegateMsg = JSONManager.composeDelegateMsg(600, param);
            invokeError(delegateMsg);
        }
    }

    private void getJwtToken(FirebaseUser user) {

        // Passing true forces a fresh ID token from Firebase instead of a cached one, so the
        // server receives a newly issued JWT.
        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String jwt = task.getResult().getToken();
                    PPLog.e("Firebaseauth", "gettoken success");
                    // Passes the activity's action field on, so the server call knows whether this
                    // was a sign-in or a link.
                    login(jwt, action);
                } else {
                    PPLog.e("Firebaseauth", "gettoken fail");
                    FirebaseUtil.sendElkFirebaseError("", "get JWTToken is fail", "GoogleAuth_getJwtToken_task_notsuccess");
                    String delegateMsg = JSONManager.composeDelegateMsg(task.getException(), null);
                    invokeError(delegateMsg);

                }
            }
        });
    }

    /**
     * Sends "FIREBASE", the current user's uid, the JWT and the action to loginByFirebaseAuthNeon;
     * a server error string goes to invokeError unchanged, and a success response goes unchanged
     * to the removed LOGIN callback before the activity finishes.
     */
    private void login(String jwt, String action) {
            PPImpl.getInstanceIfValid().loginByFirebaseAuthNeon(new PPCallback() {
                @Override
                public void onError(String err) {
                    invokeError(err);
                }

                @Override
                public void onSuccess(String res) {
                    callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
                    callback.onSuccess(res);
                    finish();
                }
            }, "FIREBASE",mAuth.getCurrentUser().getUid(),jwt,action);
    }


    /**
     * A null message is replaced with a code 600 message; the LOGIN callback is taken out of
     * CallbackManager, told of the error, and the screen is closed, ending the flow.
     */
    private void invokeError(String err) {
        if (err == null)
            err = JSONManager.composeDelegateMsg(600, null);
        callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
        callback.onError(err);
        finish();
    }

}
