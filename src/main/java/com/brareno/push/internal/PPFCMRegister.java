package com.brareno.push.internal;

import android.content.Context;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.util.PPLog;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Registers the device's FCM token with the platform (gcm register) for the member logged in.
 */
public final class PPFCMRegister {
    private PPFCMRegister() {
    }

    public static void startFCMRegister(Context context) {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    registerToken(task.getResult());
                } else {
                    PPLog.w("pplus_gcm", "Fetching FCM token failed", task.getException());
                }
            });
        } catch (Exception e) {
            PPLog.e("pplus_gcm", "startFCMRegister failed", e);
        }
    }

    static void registerToken(String token) {
        PPCore core = PPCore.getInstance();
        if (core == null || !core.isLoggedIn()) {
            return;
        }
        core.registerFCM(token, new ApiCallbackAdapter<RegisterTokenResult>() {
            @Override
            public void onError(Throwable e) {
                PPLog.e("pplus_gcm", "registerFCM failed : " + e);
            }
        });
    }
}
