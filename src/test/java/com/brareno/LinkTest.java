package com.brareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brareno.ui.activity.firebase.FacebookAuth;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: account links, unlinks and swaps. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest extends SignInTestBase {

    @Test
    public void linkKeepsTheGuestMember() throws Exception {
        host.call("loginByFirebaseAuth k1 GUEST");
        LoginManager.setAccessTokenForTest(new AccessToken("fb-token-link", "fb-link"));
        host.call("linkSNSWithFirebaseAuth k2 FB");
        assertTrue(host.screens.get(host.screens.size() - 1) instanceof FacebookAuth);
        String link = answer("k2", "onLink");
        assertTrue(host.messages.toString(), link != null && link.contains("\"anonymous_yn\":\"N\""));
        assertEquals(memberId(answer("k1", "onLogin")), memberId(link));
    }

    @Test
    public void unlinkRemovesOneOfTheLinkedProviders() throws Exception {
        host.call("loginByFirebaseAuth k1 GUEST");
        LoginManager.setAccessTokenForTest(new AccessToken("fb-token-unlink", "fb-unlink"));
        host.call("linkSNSWithFirebaseAuth k2 FB");
        GoogleSignIn.setSignedInAccountForTest("8", "id-token-unlink", "code-unlink");
        host.call("linkSNSWithFirebaseAuth k3 GOOGLE");
        assertNotNull(host.messages.toString(), answer("k3", "onLink"));
        host.call("unlinkSNSFromAuth k4 FB");
        String unlink = answer("k4", "onUnlink");
        assertTrue(host.messages.toString(), unlink != null && unlink.contains("\"unlink_yn\":\"Y\""));
        host.call("unlinkSNSFromAuth k5 GOOGLE");
        assertTrue(host.messages.toString(), String.valueOf(answer("k5", "onUnlinkFail")).contains("\"result_code\":\"27000\""));
    }

    @Test
    public void linkOfAnAlreadyLinkedGoogleAnswersLink() throws Exception {
        host.call("loginByFirebaseAuth k1 GUEST");
        GoogleSignIn.setSignedInAccountForTest("9", "id-token-relink", "code-relink");
        host.call("linkSNSWithFirebaseAuth k2 GOOGLE");
        host.call("linkSNSWithFirebaseAuth k3 GOOGLE");
        String link = answer("k3", "onLink");
        assertTrue(host.messages.toString(), link != null && answer("k3", "onLinkFail") == null);
        assertEquals(memberId(answer("k1", "onLogin")), memberId(link));
    }

    @Test
    public void linkOfACredentialInUseAnswersLinkFail() throws Exception {
        LoginManager.setAccessTokenForTest(new AccessToken("fb-token-taken", "fb-taken"));
        host.call("loginByFirebaseAuth k1 FB");
        host.call("logoutByFirebaseAuth k2");
        host.call("loginByFirebaseAuth k3 GUEST");
        host.call("linkSNSWithFirebaseAuth k4 FB");
        assertTrue(host.messages.toString(), String.valueOf(answer("k4", "onLinkFail")).contains("\"result_code\":\"17025\""));
    }

    @Test
    public void appleOrUnknownLinkIsRefusedAndFreesTheLoginForTheNextCall() throws Exception {
        host.call("linkSNSWithFirebaseAuth k1 APPLE");
        assertTrue(host.messages.toString(), String.valueOf(answer("k1", "onLinkFail")).contains("\"response_code\":600"));
        host.call("linkSNSWithFirebaseAuth k2 TWITTER");
        assertTrue(host.messages.toString(), String.valueOf(answer("k2", "onLinkFail")).contains("\"response_code\":600"));
        host.call("loginByFirebaseAuth k3 GUEST");
        assertNotNull(host.messages.toString(), answer("k3", "onLogin"));
    }

    @Test
    public void swapMemberGuestToSNSKeepsTheMember() throws Exception {
        host.call("loginByGlobalGuest k1");
        host.call("swapMemberGuestToSNS k2 GOOGLE g-1");
        String swap = answer("k2", "onLogin");
        assertTrue(host.messages.toString(), swap != null && swap.contains("\"anonymous_yn\":\"N\"") && swap.contains("\"reg_path\":\"GOOGLE\""));
        assertEquals(memberId(answer("k1", "onLogin")), memberId(swap));
    }

    @Test
    public void firebaseMemberForSwapMovesTheSessionToTheIdsMember() throws Exception {
        host.call("loginByFirebaseAuth k1 GUEST");
        host.call("firebaseMemberForSwap k2 0 FB fb-swap");
        long holder = memberId(answer("k1", "onLogin"));
        assertEquals(host.messages.toString(), holder, memberId(answer("k2", "onSwap")));
        host.call("loginByFirebaseAuth k3 GUEST");
        assertTrue(String.valueOf(answer("k3", "onLoginFail")).contains("\"result_code\":\"27001\""));
        host.call("logoutByFirebaseAuth k4");
        host.call("loginByFirebaseAuth k5 GUEST");
        host.call("firebaseMemberForSwap k6 0 FB fb-swap");
        String swap = answer("k6", "onSwap");
        assertTrue(host.messages.toString(), swap != null && swap.contains("\"prev_member_id\":" + memberId(answer("k5", "onLogin"))));
        assertEquals(holder, memberId(swap));
    }

    @Test
    public void firebaseMemberForSwapWithoutSessionAnswersTheTokenError() throws Exception {
        host.call("firebaseMemberForSwap k1 0 FB fb-swap");
        assertTrue(host.messages.toString(), String.valueOf(answer("k1", "onSwapFail")).contains("\"result_code\":\"10002\""));
    }
}
