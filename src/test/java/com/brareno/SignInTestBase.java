package com.brareno;

import com.brareno.base.manager.PPDataCacheManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OAuthProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;

/** Sign-in tests: the sign-in stand-ins' test hooks, Firebase's user and the SDK's cache are left as they were found. */
public abstract class SignInTestBase extends HostTestBase {

    @After
    public void signOut() {
        GoogleSignIn.setSignedInAccountForTest(null, null, null);
        LoginManager.setAccessTokenForTest(null);
        OAuthProvider.setSignedInTokenForTest(null);
        FirebaseAuth.getInstance().signOut();
        PPDataCacheManager.clear();
    }

    /** the member_id in an answer, or -1 */
    static long memberId(String message) {
        Matcher m = Pattern.compile("\"member_id\":(\\d+)").matcher(String.valueOf(message));
        return m.find() ? Long.parseLong(m.group(1)) : -1;
    }
}
