// Stand-in for Firebase Auth's UserInfo (not served): one identity of a user.
package com.google.firebase.auth;

public interface UserInfo {
	String getUid();

	String getProviderId();

	String getDisplayName();

	String getEmail();
}
