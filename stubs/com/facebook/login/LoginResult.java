// Stand-in for Facebook's LoginResult (not served): the access token of a successful login.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
	private final AccessToken accessToken;

	LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	@Override
	public String toString() {
		return "{LoginResult token:" + accessToken + "}";
	}
}
