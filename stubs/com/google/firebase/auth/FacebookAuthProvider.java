// Stand-in for Firebase Auth's FacebookAuthProvider (not served): makes a facebook.com credential.
package com.google.firebase.auth;

public class FacebookAuthProvider {
	public static AuthCredential getCredential(String accessToken) {
		return new AuthCredential("facebook.com", accessToken);
	}
}
