// Stand-in for Firebase Auth (not served): signs in from the credential given (same credential, same user), links/unlinks providers, keeps the current user.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
	private static final FirebaseAuth instance = new FirebaseAuth();
	private final Map<String, FirebaseUser> byCredential = new HashMap<>();
	private FirebaseUser current;

	public static FirebaseAuth getInstance() {
		return instance;
	}

	private static String id(String seed) {
		return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
	}

	private static String key(AuthCredential c) {
		return c.provider + ":" + c.token;
	}

	private static Task<AuthResult> fail(String code, String message) {
		return Tasks.forException(new FirebaseAuthException(code, message));
	}

	public synchronized FirebaseUser getCurrentUser() {
		return current;
	}

	public synchronized void signOut() {
		current = null;
	}

	public synchronized Task<AuthResult> signInAnonymously() {
		current = new FirebaseUser(id(UUID.randomUUID().toString()));
		return Tasks.forResult(new AuthResult(current));
	}

	public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
		if (credential.token == null || credential.token.isEmpty())
			return fail("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.");
		FirebaseUser user = byCredential.get(key(credential));
		if (user == null) {
			user = new FirebaseUser(id(key(credential)));
			user.providers.add(FirebaseUser.info(credential.provider, id("p:" + key(credential))));
			byCredential.put(key(credential), user);
		}
		current = user;
		return Tasks.forResult(new AuthResult(user));
	}

	public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
		if (OAuthProvider.testToken == null)
			return fail("ERROR_WEB_CONTEXT_CANCELED", "The web operation was canceled by the user.");
		return signInWithCredential(new AuthCredential(provider.providerId, OAuthProvider.testToken));
	}

	synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
		if (credential.token == null || credential.token.isEmpty())
			return fail("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.");
		for (UserInfo info : user.providers)
			if (info.getProviderId().equals(credential.provider))
				return fail("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider.");
		FirebaseUser owner = byCredential.get(key(credential));
		if (owner != null && owner != user)
			return fail("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account.");
		user.providers.add(FirebaseUser.info(credential.provider, id("p:" + key(credential))));
		byCredential.put(key(credential), user);
		return Tasks.forResult(new AuthResult(user));
	}

	synchronized Task<AuthResult> unlink(FirebaseUser user, String providerId) {
		for (UserInfo info : user.providers) {
			if (info.getProviderId().equals(providerId)) {
				user.providers.remove(info);
				byCredential.entrySet().removeIf(e -> e.getValue() == user && e.getKey().startsWith(providerId + ":"));
				return Tasks.forResult(new AuthResult(user));
			}
		}
		return fail("ERROR_NO_SUCH_PROVIDER", "User was not linked to an account with the given provider.");
	}
}
