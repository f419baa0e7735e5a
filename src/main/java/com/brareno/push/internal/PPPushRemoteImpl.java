/*
 * Manages remote push preferences and FCM topic subscriptions. The receive flag is kept as the
 * text "true" or "false" under its own cache key and reads as true when nothing is stored, so
 * removePushAllow returns it to the default. Each subscribe or unsubscribe call issues the
 * FirebaseMessaging request and then updates a set of topic names cached as a JSON array under
 * pp_sub_topic; the HashSet variants simply repeat the single-topic calls.
 */
package com.brareno.push.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessaging;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.util.PPLog;
import com.brareno.push.PPPushRemote;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * remote 푸시 등록/수정/취소와 관련된 class<br>
 */
public class PPPushRemoteImpl implements PPPushRemote {

    private final static PPLogger logger = PPLoggerManager.getLogger(PPPushRemoteImpl.class);
    private final static String KEY_SHARED_PUSH_ALLOW = "isPushAllow";

    @Override
    public void setPushAllow(boolean allow) {
        logger.i("updatePushAllow, allow : %b", allow);
        PPDataCacheManager.putString(KEY_SHARED_PUSH_ALLOW, Boolean.toString(allow));
    }

    /**
     * remote 푸시 수신 여부를 반환한다.
     *
     * @return push 수신 여부
     */
    @Override
    public boolean isPushAllow() {
        // Any stored value other than exactly "true" counts as not allowed.
        return "true".equals(PPDataCacheManager.getString(KEY_SHARED_PUSH_ALLOW, "true"));
    }

    public void removePushAllow() {
        PPDataCacheManager.remove(KEY_SHARED_PUSH_ALLOW);
    }

    /**
     * Subscribes to the specified topic.
     *
     * @param topic Subscription Topic name
     */
    @Override
    public void subscribeToTopic(final String topic) {
        try {
            // subscribeToTopic returns a Firebase Task that completes later; the topic is cached
            // right after the request is issued, without waiting for that Task, and the catch sees
            // only exceptions thrown while issuing it.
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
            addSubscribeCacheTopicList(topic); //구독한 토픽을 preference에 저장
        } catch (Exception e) {
            PPLog.e(e.getMessage(), "Topic subscribe Fail : " + topic);
        }
    }

    /**
     * Unsubscribes from the specified topic.
     *
     * @param topic Subscription Topic name
     */
    @Override
    public void unsubscribeFromTopic(final String topic) {
        try {
            // As with subscribing, the topic is removed from the cache without waiting for the
            // returned Task.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            removeSubscribeCacheTopicList(topic); //구독 해제한 토픽을 preference에서 삭제
        } catch (Exception e) {
            PPLog.e(e.getMessage(), "Topic unsubscribe Fail : " + topic);
        }
    }

    @Override
    public void subscribeToTopicWithHashSet(HashSet<String> tags) {
        for (String tag : tags) {
            PPLog.d("Subscription Topic : " + tag);
            subscribeToTopic(tag);
        }
    }

    @Override
    public void unsubscribeFromTopicWithHashSet(HashSet<String> tags) {
        for (String tag : tags) {
            PPLog.d("UnSubscription Topic : " + tag);
            unsubscribeFromTopic(tag);
        }
    }

    @Override
    public void deleteFcmToken() {
        PPLog.d("FCM TOKEN DELETE");
        // deleteToken also returns a Task, which is not observed here.
        FirebaseMessaging.getInstance().deleteToken();
    }


    /**
     * {@link #subscribeToTopic(String)}<br>
     * Topic 구독 기능을 수행 했을때, 구독한 Topic을 Cache에 저장
     *
     * @param tag Subscription Topic name
     */
    private void addSubscribeCacheTopicList(String tag) {
        HashSet<String> topicListForSave = loadTopicListFromCache();
        // HashSet.add returns false for a topic already present, so the cache is rewritten only
        // when the set actually changed.
        boolean isTagAdded = topicListForSave.add(tag);
        if (isTagAdded) {
            PPLog.d("Topic Cache : " + tag);
            PPDataCacheManager.putString("pp_sub_topic", PPGsonManager.getInstance().toJson(topicListForSave));
        } else {
            PPLog.d("Topic Already Cache : " + tag);
        }
    }

    /**
     * {@link #unsubscribeFromTopic(String)}<br>
     * UnSubscription Topic 기능을 수행 했을때, 해당 Topic을 Cache에서 삭제
     *
     * @param tag Subscription Topic name
     */
    private void removeSubscribeCacheTopicList(String tag) {
        HashSet<String> topicListForSave = loadTopicListFromCache();
        // remove returns false for an absent topic, in which case nothing is written back.
        boolean isTagRemoved = topicListForSave.remove(tag);
        if (isTagRemoved) {
            PPLog.d("Topic Remove Cache : " + tag);
            PPDataCacheManager.putString("pp_sub_topic", PPGsonManager.getInstance().toJson(topicListForSave));
        } else {
            PPLog.d("Topic Already Remove Cache : " + tag);
        }
    }

    @NonNull
    private HashSet<String> loadTopicListFromCache() {
        // An empty or missing entry gives an empty set; otherwise the JSON array, e.g.
        // ["news","sale"], is read as String[] and copied into a new HashSet, since Arrays.asList
        // alone is fixed-size and the callers add and remove.
        String cachedListJson = PPDataCacheManager.getString("pp_sub_topic", "");
        HashSet<String> topicListForSave;
        if (TextUtils.isEmpty(cachedListJson)) {
            topicListForSave = new HashSet<>();
        } else {
            String[] topicListSaveArray = PPGsonManager.getInstance().fromJson(cachedListJson, String[].class);
            List<String> topicListSave = Arrays.asList(topicListSaveArray);
            topicListForSave = new HashSet<>(topicListSave);
        }
        return topicListForSave;
    }

}
