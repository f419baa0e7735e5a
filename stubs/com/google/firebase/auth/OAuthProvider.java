// Stand-in for Firebase Auth's OAuthProvider (not served); test hook: setSignedInTokenForTest(token) makes the web sign-in succeed.
package com.google.firebase.auth;

public class OAuthProvider {
	static String testToken;
	final String providerId;

	private OAuthProvider(String providerId) {
		this.providerId = providerId;
	}

	public static void setSignedInTokenForTest(String token) {
		testToken = token;
	}

	public static Builder newBuilder(String providerId) {
		return new Builder(providerId);
	}

	public static class Builder {
		private final String providerId;

		Builder(String providerId) {
			this.providerId = providerId;
		}

		public OAuthProvider build() {
			return new OAuthProvider(providerId);
		}
	}
}
