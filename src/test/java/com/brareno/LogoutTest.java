package com.brareno;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.activity.login.GamePlayLogin;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: logouts and leaving. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends SignInTestBase {

    @Test
    public void logoutWithGooglePlayEndsTheSessionAndSignsOutOfGames() throws Exception {
        GoogleSignIn.setSignedInAccountForTest("42", "id-token-42", "code-42");
        host.call("loginByGamePlayIdGuest k1");
        host.call("logoutWithGooglePlay k2");
        assertTrue(host.messages.toString(), String.valueOf(answer("k2", "onLogout")).endsWith("{\"response_code\":0,\"value\":null}"));
        assertFalse(PPCore.getInstance().isLoggedIn());
        GamePlayLogin signOut = (GamePlayLogin) host.screens.get(host.screens.size() - 1);
        assertTrue(signOut.getIntent().getStringExtra("loginout").equals("logout") && signOut.isFinishing());
    }

    @Test
    public void logoutWithGooglePlayWithoutSessionAnswersLogoutFail() throws Exception {
        host.call("logoutWithGooglePlay k1");
        assertTrue(host.messages.toString(), String.valueOf(answer("k1", "onLogoutFail")).contains("\"response_code\":600"));
    }

    @Test
    public void logoutByProviderSNSForgetsTheCachedLogin() throws Exception {
        host.call("loginByGamePlayIdGuestCache k1");
        assertNotNull(host.call("loginByGamePlayIdGuestCache k2"));
        host.call("LogoutByProviderSNS");
        assertNull(host.call("loginByGamePlayIdGuestCache k3"));
    }

    @Test
    public void logoutByFirebaseAuthSignsOutOnce() throws Exception {
        host.call("loginByFirebaseAuth k1 GUEST");
        host.call("logoutByFirebaseAuth k2");
        assertTrue(host.messages.toString(), String.valueOf(answer("k2", "onLogout")).contains("{\"response_code\":0,\"value\":true}"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(PPCore.getInstance().isLoggedIn());
        host.call("logoutByFirebaseAuth k3");
        assertTrue(host.messages.toString(), String.valueOf(answer("k3", "onLogoutFail")).contains("\"result_code\":\"17011\""));
    }

    @Test
    public void leaveMemberLeavesOnceThenTheTokenIsUnknown() throws Exception {
        host.call("loginByGlobalGuest k1");
        host.call("leaveMember 1 0");
        String leave = answer("main", "onLeave");
        assertTrue(host.messages.toString(), leave != null && leave.contains("\"leave_yn\":\"Y\"") && memberId(leave) == memberId(answer("k1", "onLogin")));
        host.call("leaveMember 1 0");
        assertTrue(host.messages.toString(), String.valueOf(answer("main", "onLeaveFail")).contains("\"result_code\":\"10002\""));
    }
}
