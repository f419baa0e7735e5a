package com.brareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.brareno.ui.R;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.activity.PPInLinkWebViewActivity;
import com.brareno.ui.activity.PPPersonalPolicy;
import com.brareno.ui.activity.PPPrivacyPolicy;
import com.brareno.ui.activity.PPTermsAndPolicy;
import com.brareno.ui.activity.login.PPPublisherPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The web screens PPFacade opens: each with its layout and page address, each answering onViewClose when closed. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest extends HostTestBase {

    /** opens a screen by a PPFacade call, returns the address its WebView was asked to load, closes it */
    private String openAndClose(String call, Class<? extends Activity> screen, int webViewId, String viewKind) throws Exception {
        int before = host.screens.size();
        host.call(call);
        assertEquals(call, before + 1, host.screens.size());
        Activity shown = host.screens.get(before);
        assertEquals(screen, shown.getClass());
        WebView web = shown.findViewById(webViewId);
        assertNotNull(call, web);
        String url = shadowOf(web).getLastLoadedUrl();
        host.messages.clear();
        if (screen == PPCustomerCenter.class) {
            shown.finish(); // its back goes to Activity's, which Robolectric's shadow answers without calling finish()
        } else {
            shown.onBackPressed();
        }
        host.settle();
        assertTrue(call, shown.isFinishing());
        String close = answer("main", "onViewClose");
        assertNotNull(call + " " + host.messages, close);
        assertTrue(close, close.contains("\"view_kind\":" + viewKind));
        return url;
    }

    @Test
    public void customerCenterOpensItsHelpPage() throws Exception {
        String plain = openAndClose("openCustomerCenter", PPCustomerCenter.class, R.id.pp_customer_webview, "3");
        assertTrue(plain, plain.startsWith("https://global.neonapi.com/www/mobile/help?app_id=1&") && plain.contains("&login_yn=N"));
        String nation = openAndClose("openCustomerCenter KR", PPCustomerCenter.class, R.id.pp_customer_webview, "3");
        assertTrue(nation, nation.startsWith("https://global.neonapi.com/www/mobile/help?") && nation.contains("&nation_cd=KR&"));
        String lang = openAndClose("openCustomerCenter ko 7", PPCustomerCenter.class, R.id.pp_customer_webview, "3");
        assertTrue(lang, lang.startsWith("https://global.neonapi.com/www/mobile/help/cs?type_cd=7&force_lang=ko&app_id=1&"));
        host.call("setProperties {\"external_platform_session_id\":\"s+1&2\",\"external_platform_code\":\"naver\"}");
        String session = openAndClose("openCustomerCenter", PPCustomerCenter.class, R.id.pp_customer_webview, "3");
        assertTrue(session, session.contains("&user_name=s%2B1%262&"));
    }

    @Test
    public void policyPagesOpenOnTheStandInServer() throws Exception {
        String base = "HTTP://127.0.0.1:" + server.getAddress().getPort() + "/mobile/global/"; // RequestScheme's name
        assertEquals(base + "terms?popup=N&app_id=1&platform_cd=ANDROID",
                openAndClose("openTermsAndPolicy", PPTermsAndPolicy.class, R.id.pp_policy_webview, "0"));
        assertEquals(base + "terms?popup=N&app_id=1&platform_cd=ANDROID&nation_cd=KR",
                openAndClose("openTermsAndPolicy KR", PPTermsAndPolicy.class, R.id.pp_policy_webview, "0"));
        assertEquals(base + "terms?popup=N&app_id=1&platform_cd=ANDROID&nation_cd=KR&anchor=ad",
                openAndClose("openTermsAndPolicy KR ad", PPTermsAndPolicy.class, R.id.pp_policy_webview, "0"));
        assertEquals(base + "privacy?popup=N&app_id=1&platform_cd=ANDROID&nation_cd=JP",
                openAndClose("openPrivacyPolicy JP", PPPrivacyPolicy.class, R.id.pp_policy_webview, "0"));
        assertEquals(base + "personal?popup=N&app_id=1&platform_cd=ANDROID",
                openAndClose("openPersonalPolicy", PPPersonalPolicy.class, R.id.pp_policy_webview, "0"));
    }

    /** two certificate errors one after the other: each asks before its page goes on */
    private void asksAtEachCertificateError(WebView web) {
        SslError error = new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://example.com/");
        for (int i = 0; i < 2; i++) {
            boolean[] proceeded = {false};
            shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
                @Override
                public void proceed() {
                    proceeded[0] = true;
                }
            }, error);
            assertFalse("error " + i + " went on unasked", proceeded[0]);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(proceeded[0]);
        }
    }

    @Test
    public void certificateErrorsAskEachTime() throws Exception {
        host.call("openCustomerCenter");
        asksAtEachCertificateError(host.screens.get(host.screens.size() - 1).findViewById(R.id.pp_customer_webview));
        host.call("checkPublisherPolicy k1");
        Activity policy = host.screens.get(host.screens.size() - 1);
        assertEquals(PPPublisherPolicy.class, policy.getClass());
        WebView web = (WebView) ((ViewGroup) policy.findViewById(R.id.pp_web_layout)).getChildAt(0);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/notice");
        host.settle();
        Activity inLink = host.screens.get(host.screens.size() - 1);
        assertEquals(PPInLinkWebViewActivity.class, inLink.getClass());
        asksAtEachCertificateError(inLink.findViewById(R.id.webview));
        policy.onBackPressed(); // declined: the policy check is free again for the tests after this one
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(policy.isFinishing());
    }
}
