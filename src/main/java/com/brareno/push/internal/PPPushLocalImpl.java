package com.brareno.push.internal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPReceiver;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.util.PPLog;
import com.brareno.push.PPPushLocal;
import com.brareno.push.model.PushSaveData;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * local 푸시 등록/수정/취소와 관련된 class<br>
 */
public class PPPushLocalImpl implements PPPushLocal {
    /**
     * Shared logger for this class; tag comes from the class.
     */
    private final static PPLogger logger = PPLoggerManager.getLogger(PPPushLocalImpl.class);

    /**
     * Preference key holding every scheduled local push as one JSON map of pushId to PushSaveData.
     */
    private static final String KEY_LOCAL_PUSH = "KEY_SHARED_ALARM";
    public static final String ACTION_PUSH_LOCAL = "com.brareno.push.local";

    /**
     * Stored as the string "true" or "false", not as a boolean.
     */
    private final static String KEY_SHARED_LOCAL_PUSH_ALLOW = "isLocalPushAllow";

    @Override
    public void setPushAllow(boolean allow) {
        logger.i("updatePushAllow, allow : %b", allow);
        PPDataCacheManager.putString(KEY_SHARED_LOCAL_PUSH_ALLOW, Boolean.toString(allow));
    }

    /**
     * local push 수신 여부를 반환한다.
     *
     * @return 로컬 푸시 수신여부
     */
    @Override
    public boolean isPushAllow() {
        // Defaults to allowed when the key was never written or was cleared by removePushAllow.
        // Any stored value other than "true" reads as false.
        return "true".equals(PPDataCacheManager.getString(KEY_SHARED_LOCAL_PUSH_ALLOW, "true"));
    }

    public void removePushAllow() {
        PPDataCacheManager.remove(KEY_SHARED_LOCAL_PUSH_ALLOW);
    }

    /**
     * 지정한 시간 뒤 PPReceiver로 로컬 메시지가 오도록 알람을 등록하고, 등록 정보를 저장한다.
     *
     * @param context      local 푸시를 등록할 컨텍스트
     * @param pushId       푸시의 아이디
     * @param intervalTime 설정한 시간 뒤 로컬 메시지가 뜨게 하기 위한 시간 간격
     * @param jsonMessage  로컬 푸시의 JSON 메시지
     */
    @Override
    public void registerAlarm(Context context, int pushId, long intervalTime, String jsonMessage) {
        logger.i("registerPush, pushId : %d, intervalTime : %d, jsonMessage : %s", pushId, intervalTime, jsonMessage);
        try {
            // The pushId is written into the payload as "id", replacing any "id" it already had.
            // If jsonMessage is not valid JSON it is logged and scheduled unchanged, without the
            // id.
            JSONObject jsonObject = new JSONObject(jsonMessage);
            jsonObject.put("id", pushId);
            jsonMessage = jsonObject.toString();
        } catch (JSONException e) {
            logger.e("invalid jsonMessage format: ", e);
        }
        Intent intent = new Intent(context, PPReceiver.class);
        intent.setAction(ACTION_PUSH_LOCAL);
        intent.putExtra("push_id", pushId);
        intent.putExtra("message", jsonMessage);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }

        // pushId is the request code, so each id gets its own PendingIntent. Registering an id
        // again replaces the extras through FLAG_UPDATE_CURRENT, and the alarm replaces the
        // earlier one for that id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pushId, intent, flag);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Wall-clock target for RTC_WAKEUP. For example, an intervalTime of 60000 fires about one
        // minute from now.
        long alarmTime = System.currentTimeMillis() + intervalTime;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Without the exact-alarm permission this falls back to an inexact alarm that
                    // may fire later than alarmTime.
                    if (alarmManager.canScheduleExactAlarms()) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                    } else {
                        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                    }
                } else {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                }
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        } catch (Exception e) {
            logger.d("Local Message register error : " + e.getMessage());
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        } finally {
            logger.d("Local push registered , pushId : %d, intervalTime :%d, jsonMessage %s", pushId, intervalTime, jsonMessage);
            // Saved even when scheduling threw. It stores the absolute alarmTime, not the
            // interval, so reRegisterPush can work out the time left.
            saveAlarmMsg(pushId, alarmTime, jsonMessage);
        }
    }

    /**
     * registerAlarm()으로 예약해 둔 알람을 취소하고 저장된 정보를 지우는 함수
     *
     * @param context context
     * @param pushId  registerAlarm 시 지정한 id를 넣어야 한다.
     */
    @Override
    public void cancelAlarm(Context context, int pushId) {
        logger.i("cancelPush, pushId : %d", pushId);
        // No extras are set here. PendingIntent matching ignores extras and compares action,
        // component and request code, so this still finds the alarm from registerAlarm.
        Intent intent = new Intent(context, PPReceiver.class);
        intent.setAction(ACTION_PUSH_LOCAL);

        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none exists for
        // this id.
        int flag = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            logger.d("Local push cancel, pushId : %d", pushId);

            if (alarmManager != null) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pushId, intent, flag);
                if (pendingIntent != null) {
                    alarmManager.cancel(pendingIntent);
                }
            }
        } catch (Exception e) {
            PPLog.e("cancelAlarm error : " + e.getMessage());
        } finally {
            PPLog.d("remove push id : " + pushId);
            // The saved entry is removed even if no alarm was found or cancelling threw.
            removeAlarmMsg(pushId);
        }
    }

    /**
     * Rebuilds alarms from the saved entries. An entry 5000 ms from its aliveTime is registered
     * again with intervalTime 5000. Entries already past are cancelled and dropped. The loop runs
     * over a map read once up front, so the saves and removals inside it do not change the
     * iteration.
     */
    public void reRegisterPush(Context context) {
        Map<Integer, PushSaveData> alarms = getAlarmMsg();
        for (Map.Entry<Integer, PushSaveData> entry : alarms.entrySet()) {
            PushSaveData pushSaveData = entry.getValue();
            long intervalTime = pushSaveData.getAliveTime() - System.currentTimeMillis();
            if (intervalTime < 0) {
                cancelAlarm(context, entry.getKey());
            } else {
                registerAlarm(context, entry.getKey(), intervalTime, pushSaveData.getJsonMessage());
            }
        }
    }

    /**
     * 등록한 모든 push를 취소하는 함수.
     *
     * @param context context
     */
    @Override
    public void cancelAllAlarm(Context context) {
        Map<Integer, PushSaveData> alarms = getAlarmMsg();
        // Iterates over a snapshot; each cancelAlarm rewrites the stored map.
        for (Integer pushId : alarms.keySet()) {
            cancelAlarm(context, pushId);
        }
    }

    private void saveAlarmMsg(int id, long aliveTime, String jsonMessage) {
        Map<Integer, PushSaveData> items = getAlarmMsg();
        items.put(id, new PushSaveData(id, aliveTime, jsonMessage));
        PPDataCacheManager.putString(KEY_LOCAL_PUSH, PPGsonManager.getInstance().toJson(items));
    }

    /**
     * PushMessage의 정보를 sharedPreference에서 지운다.
     *
     * @param pushId Message의 id를 넣어 해당하는 메시지를 지운다.
     */
    public void removeAlarmMsg(int pushId) {
        Map<Integer, PushSaveData> items = getAlarmMsg();
        items.remove(pushId);
        PPDataCacheManager.putString(KEY_LOCAL_PUSH, PPGsonManager.getInstance().toJson(items));
    }

    /**
     * PushMessage의 정보를 sharedPreference에서 불러온다.
     *
     * @return push id별 {@link PushSaveData} 맵을 반환한다.
     */
    private Map<Integer, PushSaveData> getAlarmMsg() {
        // No stored value gives a new empty map, which callers may change.
        String localPushJson = PPDataCacheManager.getString(KEY_LOCAL_PUSH, null);
        if (localPushJson == null) {
            return new HashMap<>();
        }
        // Gson writes the Integer keys as JSON strings; this type turns them back into Integer
        // keys.
        Type type = new TypeToken<Map<Integer, PushSaveData>>() {
        }.getType();
        return PPGsonManager.getInstance().fromJson(localPushJson, type);
    }

    /**
     * Android 12 부터는 'SCHEDULE_EXACT_ALARM'권한이 있어야 정확한 시간에 알람(푸쉬알림) 요청한 시간에 알람이 오게 됨.<br>
     * 권한에 부여되는 status에 따라 정확한 시간에 알람이 오지않을 수 있음.
     *
     * @param context 실행하는 엑티비티의 context를 넣어주어야 함.<br>
     * @return 정확한 시간의 알람을 예약할 수 있으면 true, 아니면 false
     */
    @Override
    public boolean checkScheduleExactAlarms(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // canScheduleExactAlarms exists only from Android 12 (S), so older versions return false
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return false;
        }

        if (alarmManager.canScheduleExactAlarms()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Android 12 부터는 'SCHEDULE_EXACT_ALARM'권한이 있어야 정확한 시간에 알람(푸쉬알림) 요청한 시간에 알람이 오게 됨.<br>
     * 상태(Status) : granted(권한 부여) / default or denied(거절)<br>
     * - granted(권한 부여) : 퍼미션 설정하지 않아도 알람이 오게 됨
     * - default or denied(거절) : 앱을 처음 설치하거나 퍼미션 설정필요
     *
     * @param activity 실행하는 엑티비티의 context를 넣어주어야 함.<br>
     */
    @Override
    public void requestScheduleExactAlarm(Activity activity) {
        // The settings screen for this permission exists only from Android 12 (S); older versions
        // do nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        activity.startActivity(intent);
    }
}
