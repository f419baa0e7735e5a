// Stand-in for Firebase Auth's FirebaseUser (not served): a uid with its linked providers; the id token is an unsigned JWT whose sub is the uid.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class FirebaseUser implements UserInfo {
	private final String uid;
	final List<UserInfo> providers = new ArrayList<>();

	FirebaseUser(String uid) {
		this.uid = uid;
	}

	static UserInfo info(final String providerId, final String uid) {
		return new UserInfo() {
			public String getUid() { return uid; }
			public String getProviderId() { return providerId; }
			public String getDisplayName() { return null; }
			public String getEmail() { return null; }
		};
	}

	public String getUid() { return uid; }
	public String getProviderId() { return "firebase"; }
	public String getDisplayName() { return null; }
	public String getEmail() { return null; }

	public boolean isAnonymous() {
		return providers.isEmpty();
	}

	public List<UserInfo> getProviderData() {
		List<UserInfo> list = new ArrayList<>();
		list.add(info("firebase", uid));
		list.addAll(providers);
		return list;
	}

	public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		String header = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
		String body = b64.encodeToString(("{\"sub\":\"" + uid + "\",\"user_id\":\"" + uid + "\"}").getBytes(StandardCharsets.UTF_8));
		return Tasks.forResult(new GetTokenResult(header + "." + body + "."));
	}

	public Task<AuthResult> linkWithCredential(AuthCredential credential) {
		return FirebaseAuth.getInstance().link(this, credential);
	}

	public Task<AuthResult> unlink(String providerId) {
		return FirebaseAuth.getInstance().unlink(this, providerId);
	}
}
