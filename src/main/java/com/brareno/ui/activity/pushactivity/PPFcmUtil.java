package com.brareno.ui.activity.pushactivity;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PPAppUtil;

public class PPFcmUtil {
    private static PPLogger logger = PPLoggerManager.getLogger(PPFcmUtil.class);

    /**
     * Returns null only when requesting the token throws. Otherwise it returns the current value
     * of token[0], which the listener sets when the task completes successfully.
     */
    public static String getFcmToken(final Context context) {
        final String[] token = {""};
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // On failure token[0] keeps its initial empty value.
                    if (!task.isSuccessful()) {
                        PPLog.w("Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    // Get new FCM registration token
                    token[0] = task.getResult();

                    // Log
                    PPLog.e("FCM Token is " + token[0]);
                }
            });
        } catch (Exception e) {
            logger.e("Failed to complete fcm token", e);
            return null;
        }
        return token[0];
    }

    /**
     * Requires Play services plus non-empty google_app_id and gcm_defaultSenderId strings before
     * touching FirebaseApp. Any exception is logged, not rethrown.
     */
    public static void deleteFcmToken(final Context context) {
        try {
            // google play service가 설치되었는지 체크합니다.
            if (checkPlayServices(context) == false) {
                logger.e("Firebase error, Google Play service is not available.");
                return;
            }

            // Firebase 의 google_app_id 설정이 되어 있는지 확인합니다.
            if (TextUtils.isEmpty(PPAppUtil.getString(context, "google_app_id")) == true) {
                logger.e("if you want use Firebase, set 'google_app_id' in the string.xml");
                return;
            }

            // Firebase 의 gcm_defaultSenderId 설정이 되어 있는지 확인합니다.
            if (TextUtils.isEmpty(PPAppUtil.getString(context, "gcm_defaultSenderId")) == true) {
                logger.e("if you want use Firebase, set 'gcm_defaultSenderId' in the string.xml");
                return;
            }

            // Initializing the default app a second time throws, so this only runs when no app
            // exists yet.
            if (FirebaseApp.getApps(context).isEmpty()) {
                FirebaseApp.initializeApp(context);
            }
        } catch (Exception e) {
            logger.e("Failed to delete gcm token", e);
        }
    }

    private static boolean checkPlayServices(Context context) {
        // Google play service가 설치되었는지 확인합니다.
        final GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();
        final int resultCode = gapi.isGooglePlayServicesAvailable(context);

        // 이미 설치되어있으면 true 를 반환합니다.
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }

        // 구글 플레이 서비스 설치를 요청할 만한 에러인지 확인합니다.
        if (gapi.isUserResolvableError(resultCode)) {
            // 설치를 요청할 수 있는 에러라면 경고 로그를 남기고 true 를 반환합니다.
            logger.w("checkPlayService, resultCode : %d", resultCode);
            return true;
        } else {
            // 구글 플레이 서비스가 설치를 요청할 수 있는 환경이 아닌 경우에는 조용히 에러 로그를 남기고 false 를 반환합니다.
            logger.e("checkPlayService, This device is not supported.");
        }

        return false;
    }
}
