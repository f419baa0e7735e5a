package com.brareno.push.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.push.PPPush;
import com.brareno.push.PPPushRemote;
import com.brareno.push.util.PPMsgUtil;

import org.json.JSONObject;

/**
 * Shows a local or remote push as a notification and handles a tap on it.
 */
public class PPPushImpl implements PPPush {
    private static final String KEY_PUSH_CLICK_SEND_ID = "pp_push_click_send_id";

    public void notifyPush(Context context, String message, String from) {
        try {
            PPPushMessage pushMessage = new PPPushMessage(context, from, message);
            if (!pushMessage.isAvailable()) {
                PPLog.w("pplus_gcm", "push message lacks type, title or content : " + message);
                return;
            }
            pushMessage.showBadge();
            pushMessage.generateNotification();
        } catch (Exception e) {
            PPLog.e("pplus_gcm", "notifyPush failed", e);
        }
    }

    /** a remote (FCM) message: its JSON is under "message" (or "message-1".."message-9") */
    public void notifyRemotePush(Context context, Bundle bundle) {
        if (!PPPushRemote.Factory.getInstance().isPushAllow()) {
            PPLog.d("pplus_gcm", "Push Allow : false");
            return;
        }
        try {
            JSONObject message = PPMsgUtil.getMessageJson(bundle);
            if (message != null) {
                notifyPush(context, message.toString(), bundle.getString("from", "remote"));
            }
        } catch (Exception e) {
            PPLog.e("pplus_gcm", "invalid remote message", e);
        }
    }

    /** a tap on a notification: counts the open of a remote push (now, or after the next login) and opens the app */
    public void clickPush(Context context, String pushClickInfo) {
        try {
            JSONObject info = new JSONObject(pushClickInfo);
            long sendId = info.optLong("send_id");
            if (!"local".equals(info.optString("from")) && sendId != 0) {
                PPCore core = PPCore.getInstance();
                if (core != null && core.isLoggedIn()) {
                    sendPushOpenCount(String.valueOf(sendId));
                } else {
                    PPDataCacheManager.putString(KEY_PUSH_CLICK_SEND_ID, String.valueOf(sendId));
                }
            }
        } catch (Exception e) {
            PPLog.e("pplus_gcm", "clickPush failed", e);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launch);
        }
    }

    public static void sendPushOpenCount(String sendId) {
        PPCore.getInstance().sendPushOpenCount(new ApiCallbackAdapter<String>() {
            @Override
            public void onSuccess(String result) {
                PPDataCacheManager.remove(KEY_PUSH_CLICK_SEND_ID);
            }

            @Override
            public void onError(Throwable e) {
                PPLog.e("pplus_gcm", "sendPushOpenCount failed : " + e);
            }
        }, sendId);
    }
}
