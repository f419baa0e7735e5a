package com.brareno.ui.internal;

import android.content.Context;

import com.brareno.core.internal.util.PPLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id from Google Play services, read by PPCore.getAdid / getAdid_absolute (by name).
 * Blocking: call off the main thread.
 */
public final class GoogleAdidTask {

	private GoogleAdidTask() {
	}

	/** the advertising id, or null where the user limits ad tracking or it can't be read */
	public static String getADIDSync(Context context) {
		AdvertisingIdClient.Info info = read(context);
		return info == null || info.isLimitAdTrackingEnabled() ? null : info.getId();
	}

	/** the advertising id whatever the ad tracking setting; "" where it can't be read */
	public static String getADIDSync2(Context context) {
		AdvertisingIdClient.Info info = read(context);
		return info == null || info.getId() == null ? "" : info.getId();
	}

	private static AdvertisingIdClient.Info read(Context context) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (Exception e) {
			PPLog.w("pplus", "advertising id not available: " + e);
			return null;
		}
	}
}
