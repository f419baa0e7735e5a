package com.brareno.push;

import com.brareno.push.internal.PPPushRemoteImpl;

import java.util.HashSet;

public interface PPPushRemote {
    void setPushAllow(boolean allow);

    boolean isPushAllow();

    void subscribeToTopic(String topic);

    void unsubscribeFromTopic(String topic);

    void subscribeToTopicWithHashSet(HashSet<String> tags);

    void unsubscribeFromTopicWithHashSet(HashSet<String> tags);

    void deleteFcmToken();

    class Factory {
        private static volatile PPPushRemote instance;

        public static PPPushRemote getInstance() {
            if (instance == null) {
                synchronized (PPPushRemote.class) {
                    if (instance == null) {
                        instance = new PPPushRemoteImpl();
                    }
                }
            }
            return instance;
        }
    }
}
