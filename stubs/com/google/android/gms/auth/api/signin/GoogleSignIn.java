// Stand-in for play-services-auth's GoogleSignIn (not served); test hook: setSignedInAccountForTest(id, idToken, serverAuthCode), else sign-in fails with SIGN_IN_REQUIRED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignIn {
	private static volatile GoogleSignInAccount account;

	public static void setSignedInAccountForTest(String id, String idToken, String serverAuthCode) {
		if (id == null) {
			account = null;
			return;
		}
		try {
			// the served GoogleSignInAccount (play-services-base) is built only from its JSON form
			account = GoogleSignInAccount.zab(new JSONObject().put("id", id).put("tokenId", idToken)
					.put("serverAuthCode", serverAuthCode).put("obfuscatedIdentifier", id)
					.put("expirationTime", String.valueOf(Long.MAX_VALUE / 2000)).put("grantedScopes", new JSONArray()).toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return account;
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		GoogleSignInAccount a = account;
		if (a == null) return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
		return Tasks.forResult(a);
	}
}
