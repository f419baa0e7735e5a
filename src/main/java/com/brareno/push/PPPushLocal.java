package com.brareno.push;

import android.app.Activity;
import android.content.Context;

import com.brareno.push.internal.PPPushLocalImpl;

public interface PPPushLocal {
    void setPushAllow(boolean allow);

    boolean isPushAllow();

    void registerAlarm(Context context, int pushId, long intervalTime, String jsonMessage);

    void cancelAlarm(Context context, int pushId);

    void cancelAllAlarm(Context context);

    boolean checkScheduleExactAlarms(Context context);

    void requestScheduleExactAlarm(Activity activity);

    class Factory {
        private static volatile PPPushLocal instance;

        public static PPPushLocal getInstance() {
            if (instance == null) {
                synchronized (PPPushLocal.class) {
                    if (instance == null) {
                        instance = new PPPushLocalImpl();
                    }
                }
            }
            return instance;
        }
    }
}
