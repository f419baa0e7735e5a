package com.brareno.badge.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPReceiver;
import com.brareno.badge.PPBadge;
import com.brareno.badge.model.BadgeSaveData;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.ui.PPAppUtil;

import java.lang.reflect.Type;

public class PPBadgeImpl implements PPBadge {
    public static final String ACTION_BADGE = "com.brareno.badge";

    private static final int REQ_BADGE_CODE = 2488;

    private static final String KEY_BADGE = "pp_badge";
    private static final String KEY_BADGE_COUNT = "pp_badge_count";

    private static PPLogger logger = PPLoggerManager.getLogger(PPBadge.class);

    @Override
    public void setBadgeCount(Context context, int count, long intervalTime) {
        logger.i("setBadgeCount, count : %d, intervalTime : %d", count, intervalTime);

        //기존 예약 되어 있는 내용 삭제
        cancelBadgeCount(context);

        //지금 바로 실행하는 경우.
        if (intervalTime == 0) {
            notifyBadgeCount(context, count);
        } else { //예약인 경우
            Intent intent = new Intent(context, PPReceiver.class);
            intent.setAction(ACTION_BADGE);
            intent.putExtra("badge_count", count);

            int flag = PendingIntent.FLAG_CANCEL_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pIntent = PendingIntent.getBroadcast(context, REQ_BADGE_CODE, intent, flag);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            //Timer +
            long time = System.currentTimeMillis() + intervalTime;
            alarmManager.set(AlarmManager.RTC, time, pIntent);

            // 예약 정보 저장
            saveBadgeData(count, time);
        }
    }

    @Override
    public int getBadgeCount() {
        return PPDataCacheManager.getInt(KEY_BADGE_COUNT, 0);
    }

    private void cancelBadgeCount(Context context) {
        logger.i("cancelBadge");

        Intent intent = new Intent(context, PPReceiver.class);
        intent.setAction(ACTION_BADGE);

        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pIntent = PendingIntent.getBroadcast(context, REQ_BADGE_CODE, intent, flag);
        if (pIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pIntent);
            pIntent.cancel();
        }

        PPDataCacheManager.remove(KEY_BADGE);
    }

    public void notifyBadgeCount(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", PPAppUtil.getLauncherClassName(context));
        intent.putExtra("badge_count", count);
        context.sendBroadcast(intent);

        PPDataCacheManager.putInt(KEY_BADGE_COUNT, count);
        PPDataCacheManager.remove(KEY_BADGE);
    }

    public void reRegisterBadge(Context context) {
        BadgeSaveData saveData = getBadgeData();
        if (saveData == null) {
            return;
        }

        long remainingTime = saveData.getAliveTime() - System.currentTimeMillis();
        if (remainingTime < 0) {
            cancelBadgeCount(context);
        } else {
            setBadgeCount(context, saveData.getCount(), remainingTime);
        }
    }

    private void saveBadgeData(int count, long aliveTime) {
        BadgeSaveData data = new BadgeSaveData(count, aliveTime);
        PPDataCacheManager.putString(KEY_BADGE, PPGsonManager.getInstance().toJson(data));
    }

    private BadgeSaveData getBadgeData() {
        String badgeJson = PPDataCacheManager.getString(KEY_BADGE, null);

        if (badgeJson == null) {
            return null;
        }

        Type type = new TypeToken<BadgeSaveData>() {
        }.getType();
        return PPGsonManager.getInstance().fromJson(badgeJson, type);
    }
}
