package com.brareno.badge;

import android.content.Context;

import com.brareno.badge.internal.PPBadgeImpl;

public interface PPBadge {
    void setBadgeCount(Context context, int count, long intervalTime);

    int getBadgeCount();

    class Factory {
        private static volatile PPBadge instance;

        public static PPBadge getInstance() {
            if (instance == null) {
                synchronized (PPBadge.class) {
                    if (instance == null) {
                        instance = new PPBadgeImpl();
                    }
                }
            }

            return instance;
        }
    }
}
