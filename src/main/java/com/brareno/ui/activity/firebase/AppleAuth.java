/*
 * Runs Apple sign-in through Firebase Auth and reports the outcome to the login callback
 * registered in CallbackManager. onCreate reads SNS_ACTION; only "signin" starts the provider
 * flow, and any other action reports an error at once. On success the Firebase user's ID token is
 * fetched with a forced refresh and passed, with the user's uid and the action, to
 * loginByFirebaseAuthNeon. Every outcome ends either in invokeError or in login's success branch,
 * and each takes the LOGIN callback out of CallbackManager, calls it once and finishes the
 * activity.
 */
package com.brareno.ui.activity.firebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.OAuthProvider;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;

import java.util.Map;

public class AppleAuth extends Activity {

    String TAG = "FIREBASE APPLESIGNIN";
    FirebaseAuth mAuth;
    private String action;
    /**
     * Filled from CallbackManager only when a result is delivered; getAndRemove means the
     * registered callback is consumed once.
     */
    private PPCallback callback;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // apple.com is the Firebase provider id for Apple sign-in.
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");

        mAuth = FirebaseAuth.getInstance();
        Intent intent = getIntent();
        action = intent.getStringExtra("SNS_ACTION");

        appleAuth(provider);
    }

    private void appleAuth(OAuthProvider.Builder provider){
        if("signin".equals(action)) {
            // The provider flow opens its own web sign-in UI, and its result arrives through the
            // listeners below.
            mAuth.startActivityForSignInWithProvider(this, provider.build())
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            // Sign-in successful!
                            Log.d(TAG, "activitySignIn:onSuccess:" + authResult.getUser());
                            PPLog.e("getProviderData : " + authResult.getUser().getProviderData().get(1).getUid());
                            FirebaseUser user = authResult.getUser();
                            updateUI(user);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(TAG, "addOnFailureListenr:onFailure", e);
                            // A user-cancelled web flow (ERROR_WEB_CONTEXT_CANCELED) and
                            // non-Firebase exceptions are not sent to the error reporter, but
                            // every failure still reaches invokeError.
                            if ((e instanceof FirebaseAuthException) && !((FirebaseAuthException) e).getErrorCode().equals("ERROR_WEB_CONTEXT_CANCELED"))
                                FirebaseUtil.sendElkFirebaseError("", e.getMessage(), "AppleAuth_signin_startActivityForSignInWithProvider_addonFailureListener");
                            String errMsg = JSONManager.composeDelegateMsg( e, null);
                            invokeError(errMsg);
                        }
                    });
        } else { // link 방식은 지원하지 않음
            // Any action other than signin lands here; invokeError(null) falls back to the generic
            // 600 message.
            FirebaseUtil.sendElkFirebaseError("", "NEON 1.8 NOT SUPPORT APPLEAUTH LINK IN ANDROID", "AppleAuth_link");
            invokeError(null);
        }
    }

    private void updateUI(FirebaseUser user){
        PPLog.e("user info");
        if(user !=null) {
            PPLog.e("=AppleUserInfo=");
            PPLog.e("DisplayName : "+user.getDisplayName());
            PPLog.e("ProviderId : "+user.getProviderId());
            PPLog.e("Email : "+user.getEmail());
            PPLog.e("Uid : "+user.getUid());
            getJwtToken(user);
        } else {
            PPLog.e("userInfo is null");
            FirebaseUtil.sendElkFirebaseError(FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString(),"Current user is null","AppleAuth_updateUI");
            // A null user is reported under delegate code 600 with the ERROR_USER_NOT_FOUND code
            // and name and a null conflict_list.
            Map<String, Object> map = Util.newMap();
            map.put("result_code", FirebaseErrorCode.getErrorCode("ERROR_USER_NOT_FOUND"));
            map.put("result_msg", FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString());
            map.put("conflict_list", null);
            String errMsg = JSONManager.composeDelegateMsg(600, map);
            invokeError(errMsg);
        }
    }

    private void getJwtToken(FirebaseUser user){
        // getIdToken(true) forces a refresh rather than returning a cached token, so login
        // receives a freshly issued JWT.
        user.getIdToken(true)
            .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {
                        String jwtToken = task.getResult().getToken();
                        PPLog.e("Firebaseauth","gettoken success");
                        login(jwtToken, action);
                    } else {
                        PPLog.e("Firebaseauth","gettoken fail");
                        FirebaseUtil.sendElkFirebaseError("","get JWTToken is fail","AppleAuth_getJwtToken_task_notsuccess");
                        String errMsg = JSONManager.composeDelegateMsg(task.getException(), null);
                        invokeError(errMsg);
                    }
                }
            });
    }

    private void login(String jwtToken, String action){
        // Logs in with provider FIREBASE, the current Firebase uid and the fresh token; on success
        // the result goes to the LOGIN callback and the activity closes.
        PPImpl.getInstanceIfValid().loginByFirebaseAuthNeon(new PPCallback() {
            @Override
            public void onError(String errMsg) {
                invokeError(errMsg);
            }

            @Override
            public void onSuccess(String resultMsg) {
                callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
                callback.onSuccess(resultMsg);
                finish();
            }
        }, "FIREBASE", mAuth.getCurrentUser().getUid(), jwtToken, action);
    }

    private void invokeError(String errMsg){
        // A null errMsg is replaced by a generic delegate message built from code 600.
        String error = errMsg!=null? errMsg : JSONManager.composeDelegateMsg( 600, null);
        callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
        callback.onError(error);
        finish();
    }
}
