package com.brareno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brareno.badge.PPBadge;
import com.brareno.badge.internal.PPBadgeImpl;
import com.brareno.base.PPBase;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.util.PPLog;
import com.brareno.push.PPPush;
import com.brareno.push.PPPushLocal;
import com.brareno.push.internal.PPPushImpl;
import com.brareno.push.internal.PPPushLocalImpl;

public class PPReceiver extends BroadcastReceiver {
    private static final PPLogger logger = PPLoggerManager.getLogger(PPReceiver.class);

    private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {
        PPLog.e("receive action : %s", intent.getAction());
        try {
            PPBase.initialize(context);
            if (ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                // 부팅 완료 알람
                ((PPPushLocalImpl) PPPushLocal.Factory.getInstance()).reRegisterPush(context);

                ((PPBadgeImpl) PPBadge.Factory.getInstance()).reRegisterBadge(context);

            } else if (PPPushLocalImpl.ACTION_PUSH_LOCAL.equals(intent.getAction())) {
                if (!PPPushLocal.Factory.getInstance().isPushAllow()) {
                    PPLog.d("pplus_gcm", "Local Push Allow : false");
                    return;
                }
                // 로컬 Push 알람
                ((PPPushImpl) PPPush.Factory.getInstance()).notifyPush(context, intent.getStringExtra("message"), "local");

                //저장된 메시지 삭제
                ((PPPushLocalImpl) PPPushLocal.Factory.getInstance()).removeAlarmMsg(intent.getIntExtra("push_id", 0));
            } else if ("com.brareno.push.click".equals(intent.getAction())) {
                // Push 메시지 눌렀을때 처리
                PPLog.i("Push Touch");
                ((PPPushImpl) PPPush.Factory.getInstance()).clickPush(context, intent.getStringExtra("push_click_info"));
            } else if (PPBadgeImpl.ACTION_BADGE.equals(intent.getAction())) {
                // 뱃지알람
                ((PPBadgeImpl) PPBadge.Factory.getInstance()).notifyBadgeCount(context, intent.getIntExtra("badge_count", 0));
            }
        } catch (Exception e) {
            logger.e("Receiver Error : ", e);
        }
    }
}
