package com.brareno.push;

import com.brareno.push.internal.PPPushImpl;

public interface PPPush {

    class Factory {
        private static volatile PPPush instance;

        public static PPPush getInstance() {
            if (instance == null) {
                synchronized (PPPush.class) {
                    if (instance == null) {
                        instance = new PPPushImpl();
                    }
                }
            }
            return instance;
        }
    }
}
