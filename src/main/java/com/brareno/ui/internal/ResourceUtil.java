package com.brareno.ui.internal;

import android.content.Context;
import android.content.res.Resources;

/**
 * The app's resources, kept for the SDK's screens.
 */
public final class ResourceUtil {
	private static Resources resources;

	private ResourceUtil() {
	}

	public static void init(Context context) {
		resources = context.getResources();
	}

	public static Resources getResource() {
		return resources;
	}
}
