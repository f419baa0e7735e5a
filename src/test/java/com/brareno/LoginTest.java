package com.brareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brareno.ui.activity.firebase.AppleAuth;
import com.brareno.ui.activity.firebase.GoogleAuth;
import com.brareno.ui.activity.firebase.GooglePlayAuth;
import com.brareno.ui.activity.login.GamePlayLogin;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.OAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Jobs 2 and 3: guest, game play id, SNS and Firebase logins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SignInTestBase {

    @Test
    public void globalGuestLoginAnswersTheServersMember() throws Exception {
        host.call("loginByGlobalGuest k1");
        String login = answer("k1", "onLogin");
        assertNotNull(host.messages.toString(), login);
        assertTrue(login, login.contains("\"member_id\":1") && login.contains("\"anonymous_yn\":\"Y\""));
    }

    @Test
    public void debugNetworkLogKeepsTheAccessTokenAndAppSecretOut() throws Exception {
        host.call("setProperties {\"log_level\":\"DEBUG\"}");
        host.call("loginByGlobalGuest k1");
        String token = answer("k1", "onLogin").replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        assertTrue(token, ShadowLog.getLogsForTag("pplus_network").stream().noneMatch(log -> log.msg.contains(token) || log.msg.contains("test_app_secret")));
    }

    @Test
    public void gamePlayIdGuestFallsBackToGuestWhenGamesSignInIsRefused() throws Exception {
        host.call("loginByGamePlayIdGuest k1");
        assertTrue(host.screens.get(0) instanceof GamePlayLogin);
        String login = answer("k1", "onLogin");
        assertTrue(host.messages.toString(), login != null && login.contains("\"reg_path\":\"GUEST\""));
    }

    @Test
    public void gamePlayIdGuestLogsInByThePlayersId() throws Exception {
        GoogleSignIn.setSignedInAccountForTest("42", "id-token-42", "code-42");
        host.call("loginByGamePlayIdGuest k1");
        String login = answer("k1", "onLogin");
        assertTrue(host.messages.toString(), login != null && login.contains("\"nickname\":\"Player 42\"") && login.contains("\"reg_path\":\"PLAYGAME\""));
    }

    @Test
    public void gamePlayIdGuestCacheReturnsTheLastAnswer() throws Exception {
        host.call("loginByGamePlayIdGuestCache k1");
        String first = answer("k1", "onLogin");
        assertNotNull(host.messages.toString(), first);
        Object cached = host.call("loginByGamePlayIdGuestCache k2");
        assertEquals(first.substring(first.indexOf('{')), cached);
        assertNotNull(answer("k2", "onLogin"));
    }

    @Test
    public void snsLoginAnswersTheProvidersMember() throws Exception {
        host.call("LoginByProviderSNS k1 FB fb-1 fb-token payload");
        host.call("LoginByProviderSNS k2 FB fb-1 fb-token payload");
        String login = answer("k2", "onLogin");
        assertTrue(host.messages.toString(), login != null && login.contains("\"reg_path\":\"FB\"") && login.contains("\"anonymous_yn\":\"N\""));
        assertEquals(memberId(answer("k1", "onLogin")), memberId(login));
    }

    @Test
    public void snsLoginWithoutIdAnswersTheServersError() throws Exception {
        host.call("LoginByProviderSNS k1 FB '' fb-token payload");
        String fail = answer("k1", "onLoginFail");
        assertTrue(host.messages.toString(), fail != null && fail.contains("\"response_code\":300") && fail.contains("\"result_code\":\"10001\""));
    }

    @Test
    public void firebaseLoginOpensTheSignInScreenOfItsType() throws Exception {
        GoogleSignIn.setSignedInAccountForTest("7", "id-token-7", "code-7");
        OAuthProvider.setSignedInTokenForTest("apple-token-7");
        String[] types = {"GOOGLE", "PLAYGAME", "APPLE"};
        Class<?>[] screens = {GoogleAuth.class, GooglePlayAuth.class, AppleAuth.class};
        for (int i = 0; i < types.length; i++) {
            host.call("loginByFirebaseAuth k" + i + " " + types[i]);
            assertEquals(screens[i], host.screens.get(host.screens.size() - 1).getClass());
            String login = answer("k" + i, "onLogin");
            assertTrue(host.messages.toString(), login != null && login.contains("\"member_id\":" + (i + 1)) && login.contains("\"reg_path\":\"FIREBASE\""));
        }
    }

    @Test
    public void firebaseLoginRefusedBySignInAnswersLoginFail() throws Exception {
        host.call("loginByFirebaseAuth k1 GOOGLE");
        assertTrue(host.messages.toString(), String.valueOf(answer("k1", "onLoginFail")).contains("\"response_code\":500"));
        host.call("loginByFirebaseAuth k2 APPLE");
        assertTrue(host.messages.toString(), String.valueOf(answer("k2", "onLoginFail")).contains("\"response_code\":300"));
    }

    @Test
    public void firebaseLoginOfAnUnknownTypeAnswersLoginFailAndFreesTheLogin() throws Exception {
        host.call("loginByFirebaseAuth k1 TWITTER");
        assertTrue(host.messages.toString(), String.valueOf(answer("k1", "onLoginFail")).contains("\"response_code\":600"));
        host.call("loginByFirebaseAuth k2 GUEST");
        assertNotNull(host.messages.toString(), answer("k2", "onLogin"));
    }

    @Test
    public void autoLoginWithFirebaseAuthLogsTheSignedInUserInAgain() throws Exception {
        host.call("autoLoginWithFirebaseAuth k0");
        assertTrue(host.messages.toString(), String.valueOf(answer("k0", "onLoginFail")).contains("\"result_code\":\"17011\""));
        host.call("loginByFirebaseAuth k1 GUEST");
        host.call("autoLoginWithFirebaseAuth k2");
        String login = answer("k2", "onLogin");
        assertNotNull(host.messages.toString(), login);
        assertEquals(memberId(answer("k1", "onLogin")), memberId(login));
    }

    @Test
    public void checkOldMemberAnswersTheMembersId() throws Exception {
        host.call("LoginByProviderSNS k1 FB fb-1 fb-token payload");
        host.call("checkOldMember k2 fb-1 password");
        assertEquals(host.messages.toString(), "UnitySendMessage BrareNo OnEvent2 k2|onCheckmemberid|1|1|" + memberId(answer("k1", "onLogin")),
                answer("k2", "onCheckmemberid"));
    }

    @Test
    public void conflictCheckNamesTheOtherMemberHoldingTheId() throws Exception {
        host.call("LoginByProviderSNS k1 FB fb-1 fb-token payload");
        host.call("loginByGlobalGuest k2");
        assertNotEquals(memberId(answer("k1", "onLogin")), memberId(answer("k2", "onLogin")));
        host.call("ConflictCheck k3 FB fb-1");
        String conflict = answer("k3", "onConflict");
        assertTrue(host.messages.toString(), conflict != null && conflict.contains("\"conflict_yn\":\"Y\""));
        assertEquals(memberId(answer("k1", "onLogin")), memberId(conflict));
    }
}
