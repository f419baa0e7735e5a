// Stand-in for play-services-ads-identifier's AdvertisingIdClient (an ad service; the served one answers only from Google-signed Play services): one random UUID per process, ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
	private static final Info INFO = new Info(UUID.randomUUID().toString());

	public static Info getAdvertisingIdInfo(Context context) {
		return INFO;
	}

	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() { return id; }
		public boolean isLimitAdTrackingEnabled() { return false; }
	}
}
