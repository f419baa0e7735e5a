// Stand-in for Facebook's FacebookSdk (not served): nothing to set up.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
	public static void setClientToken(String token) {
	}

	public static void sdkInitialize(Context context) {
	}
}
