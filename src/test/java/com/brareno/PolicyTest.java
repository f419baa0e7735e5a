package com.brareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brareno.ui.R;
import com.brareno.ui.activity.login.PPPublisherPolicy;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Policy agreements through PPFacade: advertise (day/night) and the publisher's terms, kept on the device and read back. */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest extends HostTestBase {

    @After
    public void forgetAgreements() throws Exception {
        host.call("setAdvertisePolicyLocal false false");
        host.call("setPublisherPolicy false");
    }

    @Test
    public void advertisePolicyKeptOnceTheServerTakesIt() throws Exception {
        host.call("setAdvertisePolicy true true");
        assertEquals("kept only when the server accepted it", false, host.call("isAdvertiseTerm"));
        host.call("loginByGlobalGuest k1");
        host.call("setAdvertisePolicy true true");
        assertEquals(true, host.call("isAdvertiseTerm"));
        assertEquals(true, host.call("isAdvertiseNightTerm"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(List.of("AOS_AD", "AOS_NG")));
        host.call("setAdvertisePolicy true false KR");
        assertEquals(true, host.call("isAdvertiseTerm"));
        assertEquals(false, host.call("isAdvertiseNightTerm"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("AOS_NG"));
        host.call("setAdvertisePolicy false false false");
        assertEquals(false, host.call("isAdvertiseTerm"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("AOS_AD"));
    }

    @Test
    public void advertiseNightFlagKeptApartFromTheDayFlag() throws Exception {
        host.call("setAdvertisePolicyLocal false true");
        assertEquals(false, host.call("isAdvertiseTerm"));
        assertEquals(true, host.call("isAdvertiseNightTerm"));
    }

    @Test
    public void publisherPolicyScreenAgreesAndAnswers() throws Exception {
        host.call("loginByGlobalGuest k0"); // a logged-in member's agreement is answered too
        assertEquals(false, host.call("isPrivacyPolicy"));
        host.call("checkPublisherPolicy k1");
        Activity screen = host.screens.get(host.screens.size() - 1);
        assertEquals(PPPublisherPolicy.class, screen.getClass());
        WebView web = (WebView) ((ViewGroup) screen.findViewById(R.id.pp_web_layout)).getChildAt(0);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "brareno://closeview?link=agree&isDay=Y&isNight=N"));
        host.settle();
        assertTrue(screen.isFinishing());
        String agreed = answer("k1", "onCheckPublisherPolicy");
        assertNotNull(host.messages.toString(), agreed);
        assertTrue(agreed, agreed.contains("\"value\":true"));
        assertEquals(true, host.call("isPrivacyPolicy"));
        assertEquals(true, host.call("isMobileService"));
        assertEquals(true, host.call("isAdvertiseTerm"));
        assertEquals(false, host.call("isAdvertiseNightTerm"));
        int screens = host.screens.size();
        host.call("checkPublisherPolicy k2 KR");
        assertNotNull("agreed already: answered without a screen", answer("k2", "onCheckPublisherPolicy"));
        assertEquals(screens, host.screens.size());
        host.call("setPublisherPolicy false");
        assertEquals(false, host.call("isMobileService"));
    }
}
