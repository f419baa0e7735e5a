package com.brareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.brareno.ui.R;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.activity.PPPersonalPolicy;
import com.brareno.ui.activity.PPPrivacyPolicy;
import com.brareno.ui.activity.PPTermsAndPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
