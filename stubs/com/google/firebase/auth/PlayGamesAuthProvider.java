// Stand-in for Firebase Auth's PlayGamesAuthProvider (not served): makes a playgames.google.com credential.
package com.google.firebase.auth;

public class PlayGamesAuthProvider {
	public static AuthCredential getCredential(String serverAuthCode) {
		return new AuthCredential("playgames.google.com", serverAuthCode);
	}
}
