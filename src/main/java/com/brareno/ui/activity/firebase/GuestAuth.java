/*
 * Signs the user in to Firebase anonymously inside a short-lived activity and logs that guest
 * identity in to the server. onCreate reads the SNS_ACTION extra and starts anonymous sign-in.
 * Success flows through updateUI, which checks the user; getJwtToken, which fetches a fresh ID
 * token; and login, which sends that token under the GUEST provider name. Results go to the LOGIN
 * callback from CallbackManager, after which the activity finishes.
 */
package com.brareno.ui.activity.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;

import java.util.Map;

public class GuestAuth extends Activity {
    private PPCallback callback;
    boolean judge;
    /**
     * Passed through unchanged to the server login; unlike the Play Games flow, no branch here
     * depends on its value.
     */
    private String action;
    private static final String TAG = "AnonymousAuth";
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        // Read before sign-in starts, because the completion chain passes it on to login.
        action = getIntent().getStringExtra("SNS_ACTION");
        signInAnonymously();
    }

    private void signInAnonymously() {
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInAnonymously:success");
                            // The new anonymous user is read back from mAuth rather than from the
                            // task result.
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            Log.w(TAG, "signInAnonymously:failure", task.getException());
                            FirebaseUtil.sendElkFirebaseError("", task.getException().getMessage(), "GuestAuth_signInAnonymously_task_notsuccess");
                            String errorMassage = JSONManager.composeDelegateMsg(task.getException(), null);
                            invokeError(errorMassage);
                        }
                    }
                });
    }

    /**
     * A non-null user moves on to the token step; a null user is reported as 600 with the
     * ERROR_USER_NOT_FOUND code and name and an explicit null conflict_list.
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
            FirebaseUtil.sendElkFirebaseError(FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString(), "Current user is null", "GuestAuth_updateUI");
            Map<String, Object> payload = Util.newMap();
            payload.put("result_code", FirebaseErrorCode.getErrorCode("ERROR_USER_NOT_FOUND"));
            payload.put("result_msg", FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString());
            payload.put("conflict_list", null);

            String errorMassage = JSONManager.composeDelegateMsg(600, payload);
            invokeError(errorMassage);
        }
    }

    private void getJwtToken(FirebaseUser user) {
        // Forces a token refresh instead of using a cached one.
        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String idToken = task.getResult().getToken();
                    PPLog.e("Firebaseauth", "gettoken success");
                    login(idToken, action);
                } else {
                    PPLog.e("Firebaseauth", "gettoken fail");
                    FirebaseUtil.sendElkFirebaseError("", "get JWTToken is fail", "GuestAuth_getJwtToken_task_notsuccess");
                    String errorMassage = JSONManager.composeDelegateMsg(task.getException(), null);
                    invokeError(errorMassage);

                }
            }
        });
    }

    /**
     * Logs in to the server with the GUEST provider name and the anonymous user's uid; success
     * hands the body to the LOGIN callback and finishes, while a server error string is forwarded
     * unchanged.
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
        }, "GUEST", mAuth.getCurrentUser().getUid(), jwtToken, action);
    }

    /**
     * Unlike the Play Games activity, a null message is passed on as it is, with no default
     * substituted.
     */
    private void invokeError(String errMsg) {
        callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
        callback.onError(errMsg);
        finish();
    }
}
