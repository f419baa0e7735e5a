// Stand-in for Firebase's RemoteMessage (not served): a holder of the message's data bundle.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Bundle bundle;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle != null ? new Bundle(bundle) : new Bundle();
	}

	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<>();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value instanceof String) data.put(key, (String) value);
		}
		return data;
	}

	public Intent toIntent() {
		return new Intent().putExtras(bundle);
	}
}
