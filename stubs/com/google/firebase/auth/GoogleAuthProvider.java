// Stand-in for Firebase Auth's GoogleAuthProvider (not served): makes a google.com credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
	public static AuthCredential getCredential(String idToken, String accessToken) {
		return new AuthCredential("google.com", idToken != null ? idToken : accessToken);
	}
}
