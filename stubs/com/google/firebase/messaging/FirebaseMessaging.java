// Stand-in for Firebase Cloud Messaging (not served): a random token kept for the process; topic calls succeed and keep the topic set.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
	private static final FirebaseMessaging instance = new FirebaseMessaging();
	private final Set<String> topics = new HashSet<>();
	private String token;

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	public synchronized Task<String> getToken() {
		if (token == null) token = UUID.randomUUID().toString();
		return Tasks.forResult(token);
	}

	public synchronized Task<Void> deleteToken() {
		token = null;
		return Tasks.forResult(null);
	}

	public synchronized Task<Void> subscribeToTopic(String topic) {
		topics.add(topic);
		return Tasks.forResult(null);
	}

	public synchronized Task<Void> unsubscribeFromTopic(String topic) {
		topics.remove(topic);
		return Tasks.forResult(null);
	}

	public synchronized Set<String> getSubscribedTopics() {
		return Collections.unmodifiableSet(new HashSet<>(topics));
	}
}
